// Stand-in for NeoForge's net.neoforged.fml.loading.FMLPaths (loader, not served): folders under the game directory,
// which the host names with loadAbsolutePaths (the working directory until then).
package net.neoforged.fml.loading;

import java.nio.file.Path;

public enum FMLPaths {
    MODSDIR("mods");

    private final String relative;
    private Path absolute;

    FMLPaths(String relative) {
        this.relative = relative;
        this.absolute = Path.of(relative).toAbsolutePath();
    }

    public static void loadAbsolutePaths(Path gameDir) {
        for (FMLPaths path : values()) {
            path.absolute = gameDir.resolve(path.relative).toAbsolutePath().normalize();
        }
    }

    public Path get() {
        return this.absolute;
    }
}
