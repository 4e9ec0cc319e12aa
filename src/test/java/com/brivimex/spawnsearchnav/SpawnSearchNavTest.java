/*
 * Checks the mod's client wiring: constructing SpawnSearchNav on a mod bus registers the open key
 * only when the dist is the client, and a press of the bound key opens SpawnSearchScreen on the
 * next ClientTickEvent.Post. The Minecraft instance and FMLEnvironment.dist are shared by every
 * test, so resetGame puts them back after each one.
 */
package com.brivimex.spawnsearchnav;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brivimex.spawnsearchnav.client.SpawnSearchScreen;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.common.NeoForge;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class SpawnSearchNavTest {
    private static final int KEY_N = 78;

    @AfterEach
    void resetGame() {
        // Without this reset a test left on DEDICATED_SERVER, or with a player or screen set,
        // would change what the next test sees.
        FMLEnvironment.dist = Dist.CLIENT;
        Minecraft.getInstance().player = null;
        Minecraft.getInstance().screen = null;
    }

    // Constructs the mod as the loader does and returns the key mappings it registers on its mod bus
    private static List<KeyMapping> loadMod() {
        // A new bus per call means only the mod built in this call can add mappings to the list.
        IEventBus modBus = BusBuilder.builder().build();
        new SpawnSearchNav(modBus, new ModContainer());
        List<KeyMapping> registered = new ArrayList<>();
        modBus.post(new RegisterKeyMappingsEvent(registered));
        return registered;
    }

    @Test
    void registersTheOpenKeyOnTheClientAndNothingOnADedicatedServer() {
        List<KeyMapping> client = loadMod();
        assertEquals(List.of("key.spawnsearchnav.open"), client.stream().map(KeyMapping::getName).toList());

        // The same construction on a dedicated server must register no key mapping.
        FMLEnvironment.dist = Dist.DEDICATED_SERVER;
        assertTrue(loadMod().isEmpty());
    }

    @Test
    void aPressOfTheBoundKeyOpensTheScreenOnTheNextTickInGameWithNoScreenOpen() {
        KeyMapping openKey = loadMod().get(0);
        Minecraft minecraft = Minecraft.getInstance();
        minecraft.player = new LocalPlayer();

        // The key is still unbound here, so this press of N must not open anything.
        KeyMapping.click(KEY_N);
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
        assertNull(minecraft.screen, "the key starts unbound");

        openKey.setKey(KEY_N);
        KeyMapping.click(KEY_N);
        // Bound and pressed, but the tick with no player must leave the screen empty.
        minecraft.player = null;
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
        assertNull(minecraft.screen, "no player in the world");

        minecraft.player = new LocalPlayer();
        Screen other = new Screen(Component.literal("Other")) {
        };
        minecraft.screen = other;
        // With another screen open the tick must leave that screen in place.
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
        assertSame(other, minecraft.screen);

        minecraft.screen = null;
        // No click has happened since the one above, yet this tick opens the screen, so that press
        // is still pending after the two ticks that did not open it.
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
        assertInstanceOf(SpawnSearchScreen.class, minecraft.screen);
        // Rebinds the key off N so a later test's click of N does not reach it.
        openKey.setKey(-1);
    }
}
