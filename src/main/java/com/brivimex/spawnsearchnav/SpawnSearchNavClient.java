/*
 * Client setup. Init adds a key-registration listener to the mod bus and a tick listener to the
 * game bus. After each client tick, if a player exists and no screen is open, every pending press
 * of the open key opens a new search screen.
 */
package com.brivimex.spawnsearchnav;

import com.brivimex.spawnsearchnav.client.SpawnSearchScreen;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.common.NeoForge;

public final class SpawnSearchNavClient {
    private static final String KEY_CATEGORY = "key.categories.spawnsearchnav";
    private static final String KEY_OPEN = "key.spawnsearchnav.open";

    // Key code -1 leaves the mapping unbound by default
    private static final KeyMapping OPEN_KEY = new KeyMapping(KEY_OPEN, -1, KEY_CATEGORY);

    private SpawnSearchNavClient() {
    }

    public static void init(IEventBus modBus, ModContainer modContainer) {
        // Init must run before the loader fires key-mapping registration, or the key is never
        // registered.
        modBus.addListener(SpawnSearchNavClient::registerKeyMappings);
        NeoForge.EVENT_BUS.addListener(SpawnSearchNavClient::onClientTick);
    }

    private static void registerKeyMappings(RegisterKeyMappingsEvent event) {
        event.register(OPEN_KEY);
    }

    private static void onClientTick(ClientTickEvent.Post event) {
        Minecraft minecraft = Minecraft.getInstance();
        // A null player means no world is loaded. Returning here leaves any pending clicks
        // unconsumed.
        if (minecraft.player == null || minecraft.screen != null) {
            return;
        }

        // This drains every queued press. Two presses in one tick call setScreen twice, and the
        // second new screen replaces the first.
        while (OPEN_KEY.consumeClick()) {
            minecraft.setScreen(new SpawnSearchScreen());
        }
    }
}
