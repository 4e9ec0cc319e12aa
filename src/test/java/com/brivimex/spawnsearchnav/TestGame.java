/*
 * Builds game directories for the screen tests and reads back what the screen draws. jar and
 * sampleJar write zip files into mods/; open points FMLPaths at the directory and sets a new
 * SpawnSearchScreen; loaded ticks it until the loading text is gone. frame renders once into a
 * captured stream and parses each "[x,y] text" line into a Drawn, which text and find then query.
 */
package com.brivimex.spawnsearchnav;

import com.brivimex.spawnsearchnav.client.SpawnSearchScreen;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.neoforged.fml.loading.FMLPaths;

// A game directory for tests: mod jars in its mods/, and the screen's frames as the stand-ins print them
final class TestGame {
    /**
     * MULTILINE makes ^ and $ match at each printed line, and coordinates may be negative;
     * "[215,40] Rowlet" parses to x 215, y 40, text "Rowlet", and lines not in this shape are
     * skipped.
     */
    private static final Pattern DRAWN = Pattern.compile("^\\[(-?\\d+),(-?\\d+)\\] (.*)$", Pattern.MULTILINE);

    private TestGame() {
    }

    record Drawn(int x, int y, String text) {
    }

    // Writes mods/<name>.jar holding the given entries, a path then its content
    static void jar(Path gameDir, String name, String... pathsAndContents) throws IOException {
        // Arguments must come in pairs; an odd count fails at i + 1 after the earlier entries are
        // written. A jar of the same name is overwritten.
        Files.createDirectories(gameDir.resolve("mods"));
        try (ZipOutputStream zip = new ZipOutputStream(Files.newOutputStream(gameDir.resolve("mods").resolve(name + ".jar")))) {
            for (int i = 0; i < pathsAndContents.length; i += 2) {
                zip.putNextEntry(new ZipEntry(pathsAndContents[i]));
                zip.write(pathsAndContents[i + 1].getBytes(StandardCharsets.UTF_8));
            }
        }
    }

    // The example's sample data as a mod jar
    static void sampleJar(Path gameDir) throws IOException {
        // Resolved against the working directory, so tests must run from the project root.
        Path sample = Path.of("example", "sample");
        List<String> entries = new ArrayList<>();
        try (Stream<Path> files = Files.walk(sample)) {
            // Sorting fixes the entry order whatever order the walk returns, and backslashes
            // become slashes so the entry names match on Windows.
            for (Path file : files.filter(Files::isRegularFile).sorted().toList()) {
                entries.add(sample.relativize(file).toString().replace('\\', '/'));
                entries.add(Files.readString(file));
            }
        }
        jar(gameDir, "sample", entries.toArray(String[]::new));
    }

    // Opens the screen as the mod does, on the jars in gameDir/mods
    static Screen open(Path gameDir) {
        // The game directory is set before the screen is built so that the screen scans this
        // directory's mods.
        FMLPaths.loadAbsolutePaths(gameDir);
        Minecraft.getInstance().setScreen(new SpawnSearchScreen());
        return Minecraft.getInstance().screen;
    }

    // Ticks the screen, as the game does, until it no longer shows that it is loading
    static Screen loaded(Screen screen) throws InterruptedException {
        // At most 500 ticks 10 ms apart, each checked by rendering a frame; after that the screen
        // is returned as is and the test's assertions report the failure.
        for (int tick = 0; tick < 500 && text(frame(screen)).contains("Loading mod jars..."); tick++) {
            Thread.sleep(10);
            screen.tick();
        }
        return screen;
    }

    static List<Drawn> frame(Screen screen) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Output is captured only around this one render, then switched to a discarding stream so
        // text drawn outside frame, such as during ticks, is dropped.
        Minecraft.getInstance().renderOutput = new PrintStream(out, true, StandardCharsets.UTF_8);
        screen.render(new GuiGraphics(Minecraft.getInstance()), 0, 0, 0.0f);
        Minecraft.getInstance().renderOutput = new PrintStream(OutputStream.nullOutputStream());
        List<Drawn> drawn = new ArrayList<>();
        Matcher matcher = DRAWN.matcher(out.toString(StandardCharsets.UTF_8));
        while (matcher.find()) {
            drawn.add(new Drawn(Integer.parseInt(matcher.group(1)), Integer.parseInt(matcher.group(2)), matcher.group(3)));
        }
        return drawn;
    }

    static List<String> text(List<Drawn> frame) {
        return frame.stream().map(Drawn::text).toList();
    }

    static Drawn find(List<Drawn> frame, String text) {
        // Returns the first drawn text equal to the given one, or fails listing everything that
        // was drawn.
        return frame.stream().filter(drawn -> drawn.text().equals(text)).findFirst().orElseThrow(() -> new AssertionError(text + " not drawn in " + text(frame)));
    }
}
