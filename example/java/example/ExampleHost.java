// Example host, not part of the mod: does what NeoForge's loader and Minecraft do to load Spawn Search Nav and open
// its screen, in their order, then prints the screen as text. Usage: ExampleHost [--gameDir DIR] [search text...]
package example;

import com.brivimex.spawnsearchnav.SpawnSearchNav;
import com.cobblemon.mod.common.api.pokemon.PokemonSpecies;
import com.cobblemon.mod.common.pokemon.Species;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.common.NeoForge;

public final class ExampleHost {
    private static final String OPEN_KEY = "key.spawnsearchnav.open";
    private static final int KEY_N = 78;
    private static final int MILLIS_PER_TICK = 50;
    private static final int MAX_LOADING_TICKS = 600;

    private ExampleHost() {
    }

    public static void main(String[] args) throws InterruptedException {
        List<String> words = new ArrayList<>(List.of(args));
        Path gameDir = Path.of("run");
        if (words.size() >= 2 && words.get(0).equals("--gameDir")) {
            gameDir = Path.of(words.get(1));
            words = words.subList(2, words.size());
        }
        FMLPaths.loadAbsolutePaths(gameDir);
        // Cobblemon would have loaded these from the sample's species files
        for (String name : List.of("rowlet", "dartrix", "decidueye")) {
            PokemonSpecies.register(new Species(name));
        }

        // The loader constructs the @Mod class on the client with the mod bus, then posts the registration events on it
        FMLEnvironment.dist = Dist.CLIENT;
        IEventBus modBus = BusBuilder.builder().build();
        new SpawnSearchNav(modBus, new ModContainer());
        List<KeyMapping> keyMappings = new ArrayList<>();
        modBus.post(new RegisterKeyMappingsEvent(keyMappings));

        // The player binds the key in Controls, joins a world and presses it; the next client tick handles the press
        KeyMapping openKey = keyMappings.stream().filter(mapping -> mapping.getName().equals(OPEN_KEY)).findFirst().orElseThrow();
        openKey.setKey(KEY_N);
        Minecraft minecraft = Minecraft.getInstance();
        minecraft.player = new LocalPlayer();
        KeyMapping.click(KEY_N);
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
        Screen screen = minecraft.screen;
        if (screen == null) {
            throw new IllegalStateException("The key press opened no screen");
        }

        // The game ticks the open screen twenty times a second and draws a frame after each, here until it stops loading
        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        minecraft.renderOutput = new PrintStream(frame, true, StandardCharsets.UTF_8);
        int ticks = 0;
        do {
            Thread.sleep(MILLIS_PER_TICK);
            screen.tick();
            frame.reset();
            screen.render(new GuiGraphics(minecraft), 0, 0, 0.0f);
        } while (frame.toString(StandardCharsets.UTF_8).contains("Loading mod jars...") && ++ticks < MAX_LOADING_TICKS);
        minecraft.renderOutput = System.out;

        if (!words.isEmpty()) {
            for (AbstractWidget widget : screen.children()) {
                if (widget instanceof EditBox searchBox) {
                    searchBox.setValue(String.join(" ", words));
                }
            }
        }
        screen.render(new GuiGraphics(minecraft), 0, 0, 0.0f);
    }
}
