/*
 * Mod entry point that the loader builds with the mod event bus and container. On the physical
 * client it passes both to the client bootstrap class's static init, found by name through
 * reflection. On a dedicated server it does nothing.
 */
package com.brivimex.spawnsearchnav;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.loading.FMLEnvironment;

@Mod(SpawnSearchNav.MOD_ID)
public final class SpawnSearchNav {
    public static final String MOD_ID = "spawnsearchnav";

    private static final String CLIENT_BOOTSTRAP = "com.brivimex.spawnsearchnav.SpawnSearchNavClient";

    public SpawnSearchNav(IEventBus modBus, ModContainer modContainer) {
        // The check keeps server processes from ever loading the client class named below.
        if (FMLEnvironment.dist == Dist.CLIENT) {
            bootstrapClient(modBus, modContainer);
        }
    }

    // Loads the client entry point by name so client-only classes are not referenced directly here
    private static void bootstrapClient(IEventBus modBus, ModContainer modContainer) {
        try {
            // Invoking with a null target works because init is static.
            Class.forName(CLIENT_BOOTSTRAP)
                .getMethod("init", IEventBus.class, ModContainer.class)
                .invoke(null, modBus, modContainer);
        } catch (ReflectiveOperationException exception) {
            // A missing class or method, or an exception thrown inside init, becomes unchecked
            // here, so mod construction fails instead of going on without client setup.
            throw new IllegalStateException("Failed to bootstrap Spawn Search Nav client", exception);
        }
    }
}
