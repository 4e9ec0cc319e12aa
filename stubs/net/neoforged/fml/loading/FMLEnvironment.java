// Stand-in for NeoForge's net.neoforged.fml.loading.FMLEnvironment (loader, not served): the side, a client here.
package net.neoforged.fml.loading;

import net.neoforged.api.distmarker.Dist;

public final class FMLEnvironment {
    /**
     * Not final, unlike NeoForge's, so tests can switch the side.
     */
    public static Dist dist = Dist.CLIENT;

    private FMLEnvironment() {
    }
}
