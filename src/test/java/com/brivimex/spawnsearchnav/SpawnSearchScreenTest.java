/*
 * Drives SpawnSearchScreen through TestGame: a test writes mod jars, opens the screen, ticks it
 * until loaded, then reads each rendered frame as positioned text. The helpers find list rows by
 * their x, the selected name as the text just before the subtitle, and the evolution chain as the
 * names between the "Evolutions" heading and the next heading. Clicks and wheel turns go through
 * the screen's own mouse methods, and the next frame shows their effect.
 */
package com.brivimex.spawnsearchnav;

import static com.brivimex.spawnsearchnav.TestGame.find;
import static com.brivimex.spawnsearchnav.TestGame.frame;
import static com.brivimex.spawnsearchnav.TestGame.loaded;
import static com.brivimex.spawnsearchnav.TestGame.open;
import static com.brivimex.spawnsearchnav.TestGame.text;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brivimex.spawnsearchnav.TestGame.Drawn;
import com.cobblemon.mod.common.api.pokemon.PokemonSpecies;
import com.cobblemon.mod.common.pokemon.Species;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SpawnSearchScreenTest {
    // The stand-in window is 960 x 540: the list's rows start at x 215 and draw their names 32 further right
    private static final int LIST_NAME_X = 247;
    /**
     * A point inside the details pane, used so that wheel turns scroll the details.
     */
    private static final int DETAIL_X = 500;
    private static final int DETAIL_Y = 300;

    @TempDir
    Path gameDir;

    private static List<String> listed(List<Drawn> frame) {
        // Counts only text drawn exactly at the list name column, so anything else drawn at x 247
        // would also be counted as a row.
        return frame.stream().filter(drawn -> drawn.x() == LIST_NAME_X).map(Drawn::text).toList();
    }

    private static String selected(List<Drawn> frame) {
        List<String> text = text(frame);
        // If the subtitle is not drawn, indexOf gives -1 and get(-2) throws.
        return text.get(text.indexOf("Natural spawns and evolution rules") - 1);
    }

    // Names under "Evolutions", cut to the sprite's width as the screen draws them
    private static List<Drawn> chain(List<Drawn> frame) {
        List<Drawn> names = new ArrayList<>();
        boolean inChain = false;
        for (Drawn drawn : frame) {
            // Stops at whichever of the two later headings comes first, so only the chain's names
            // are kept.
            if (drawn.text().equals("Evolution Details") || drawn.text().equals("Spawns")) {
                break;
            }
            // Skips model lines and the "?" drawn for species with no model, leaving the names.
            if (inChain && !drawn.text().startsWith("model ") && !drawn.text().equals("?")) {
                names.add(drawn);
            }
            // Set after the check so the "Evolutions" heading itself is not collected.
            inChain |= drawn.text().equals("Evolutions");
        }
        return names;
    }

    // A point just inside a drawn name: on its list row, or on its sprite's click area in the chain
    private static void click(Screen screen, Drawn drawn) {
        // Offsets of 8 and 5 land inside the name's row or click area rather than on its corner;
        // button 0 is the left button.
        screen.mouseClicked(drawn.x() + 8, drawn.y() + 5, 0);
    }

    @Test
    void showsLoadingUntilTheJarsAreScannedThenTheListWithTheFirstSpeciesSelected() throws Exception {
        TestGame.sampleJar(this.gameDir);
        Screen screen = open(this.gameDir);
        // The first frame is drawn before any tick, so the scan has not finished and loading text
        // shows.
        assertTrue(text(frame(screen)).contains("Loading mod jars..."));

        List<Drawn> frame = frame(loaded(screen));
        // The list is expected in alphabetical order with its first name selected; the level line
        // is expected as "17-30" with no spaces.
        assertEquals(List.of("Dartrix", "Decidueye", "Hisuian Decidueye", "Rowlet"), listed(frame));
        assertEquals("Dartrix", selected(frame));
        assertTrue(text(frame).containsAll(List.of("Bucket: Uncommon | Position: Grounded", "Level: 17-30 | Weight: 3.2",
                "- Biomes: Is Forest", "- IsRaining: True", "- Level - MinLevel: 34")));
        assertFalse(text(frame).contains("Bucket: Rare | Position: Grounded"), "the disabled spawn");
    }

    @Test
    void showsWhyTheModsFolderCouldNotBeScanned() throws Exception {
        // A file named mods in place of the folder makes the scan fail, and the screen is expected
        // to show the reason.
        Files.writeString(this.gameDir.resolve("mods"), "not a folder");
        List<String> text = text(frame(loaded(open(this.gameDir))));
        assertTrue(text.contains("Failed to load data"));
        assertTrue(text.stream().anyMatch(line -> line.contains("Failed to scan mods directory")), text::toString);
    }

    @Test
    void searchNarrowsTheListByNameOrIdAndKeepsAStillMatchingSelection() throws Exception {
        TestGame.sampleJar(this.gameDir);
        Screen screen = loaded(open(this.gameDir));
        // The search box is expected as the screen's first child.
        EditBox search = (EditBox) screen.children().get(0);
        // Selecting Hisuian Decidueye first lets "DECID" show that a still-listed selection is
        // kept.
        click(screen, find(frame(screen), "Hisuian Decidueye"));

        search.setValue("DECID");
        List<Drawn> frame = frame(screen);
        assertEquals(List.of("Decidueye", "Hisuian Decidueye"), listed(frame));
        assertEquals("Hisuian Decidueye", selected(frame));

        // Matching is expected to ignore case and also to match ids.
        search.setValue("decidueye_HISUIAN");
        assertEquals(List.of("Hisuian Decidueye"), listed(frame(screen)));

        // "r-o-w" matches Rowlet, so hyphens in the query do not block a match; the previous
        // selection is gone, so the first match becomes selected.
        search.setValue("r-o-w");
        frame = frame(screen);
        assertEquals(List.of("Rowlet"), listed(frame));
        assertEquals("Rowlet", selected(frame));

        search.setValue("");
        assertEquals(4, listed(frame(screen)).size());
    }

    @Test
    void clickingARowShowsThatSpecies() throws Exception {
        TestGame.sampleJar(this.gameDir);
        Screen screen = loaded(open(this.gameDir));
        click(screen, find(frame(screen), "Rowlet"));

        List<Drawn> frame = frame(screen);
        assertEquals("Rowlet", selected(frame));
        // The sample data has no spawn for Rowlet.
        assertTrue(text(frame).contains("No natural spawn files found"));
    }

    @Test
    void theChainHoldsPreEvolutionsAndEvolutionsButNotTheSpeciesAndItsNamesSelect() throws Exception {
        TestGame.sampleJar(this.gameDir);
        // Shaymin evolves to its Sky form and the Sky form back to Shaymin, a loop between two
        // entries.
        TestGame.jar(this.gameDir, "forms", "data/cobblemon/species/shaymin.json", """
                {"name": "Shaymin", "labels": ["mythical"],
                 "evolutions": [{"variant": "item_interact", "result": "shaymin sky", "requiredContext": "cobblemon:gracidea"}],
                 "forms": [{"name": "Sky", "aspects": ["sky"],
                   "evolutions": [{"variant": "item_interact", "result": "shaymin", "requiredContext": "cobblemon:ice"}]}]}
                """);
        Screen screen = loaded(open(this.gameDir));
        List<Drawn> chain = chain(frame(screen));
        // Dartrix is selected first, so its chain holds the species before and after it but not
        // Dartrix itself.
        assertEquals(List.of("Rowlet", "Decidueye"), text(chain));

        click(screen, chain.get(0));
        List<Drawn> frame = frame(screen);
        assertEquals("Rowlet", selected(frame));
        assertEquals(List.of("Dartrix", "Decidueye"), text(chain(frame)));

        click(screen, find(frame, "Shaymin"));
        // The loop back to Shaymin is not shown again, and "Shaymin Sky" is cut to the sprite's
        // width as "Shaymin S".
        assertEquals(List.of("Shaymin S"), text(chain(frame(screen))));
    }

    @Test
    void theWheelScrollsTheDetailsWithinTheirLength() throws Exception {
        StringBuilder spawns = new StringBuilder();
        // Three spawns with two condition lines and one anti-condition line each make the details
        // longer than the pane, so there is room to scroll.
        for (String place : List.of("cave", "graveyard", "ruins")) {
            spawns.append(spawns.length() == 0 ? "" : ",").append("""
                    {"id": "spiritomb-%s", "pokemon": "spiritomb", "bucket": "rare", "level": "20-40", "weight": 1,
                     "condition": {"biomes": ["#cobblemon:is_%s"], "timeRange": "night"}, "anticondition": {"place": "not-%s"}}
                    """.formatted(place, place, place));
        }
        TestGame.jar(this.gameDir, "ghosts", "data/cobblemon/spawn_pool_world/spiritomb.json", "{\"spawns\": [" + spawns + "]}");
        Screen screen = loaded(open(this.gameDir));
        int top = find(frame(screen), "- Biomes: Is Cave").y();

        screen.mouseScrolled(DETAIL_X, DETAIL_Y, 0, -1);
        // One notch down moves every detail line up by 16 pixels.
        assertEquals(top - 16, find(frame(screen), "- Biomes: Is Cave").y());

        // A hundred notches reach the end; one more must not move the last line further.
        screen.mouseScrolled(DETAIL_X, DETAIL_Y, 0, -100);
        int lastLine = find(frame(screen), "- Place: Not Ruins").y();
        screen.mouseScrolled(DETAIL_X, DETAIL_Y, 0, -1);
        assertEquals(lastLine, find(frame(screen), "- Place: Not Ruins").y());

        // A hundred notches back up must return exactly to the starting position.
        screen.mouseScrolled(DETAIL_X, DETAIL_Y, 0, 100);
        assertEquals(top, find(frame(screen), "- Biomes: Is Cave").y());
    }

    @Test
    void modelsAreDrawnByCobblemonFromTheRenderSpeciesAndAspects() throws Exception {
        TestGame.sampleJar(this.gameDir);
        // Only Dartrix and Decidueye are registered, so Rowlet has no model and shows "?"; Hisuian
        // Decidueye is drawn as decidueye with the hisuian aspect.
        PokemonSpecies.register(new Species("dartrix"));
        PokemonSpecies.register(new Species("decidueye"));
        List<String> text = text(frame(loaded(open(this.gameDir))));

        assertTrue(text.containsAll(List.of("model dartrix []", "model decidueye []", "model decidueye [hisuian]")), text::toString);
        assertTrue(text.contains("?"), "Rowlet, which Cobblemon does not know");
        assertFalse(text.stream().anyMatch(line -> line.startsWith("model rowlet")));
    }

    @Test
    void paradoxSpeciesShowTheirBucketAndTheirWorldAsTheBiome() throws Exception {
        // Two paradox species in one pool file; Greattusk has both a beach anti-condition and a
        // sky condition.
        TestGame.jar(this.gameDir, "paradox", "data/cobblemon/spawn_pool_world/paradox.json", """
                {"spawns": [
                  {"pokemon": "greattusk", "bucket": "rare", "level": "60", "weight": 1,
                   "condition": {"biomes": ["#cobblemon:is_desert"], "canSeeSky": true}, "anticondition": {"biomes": ["#cobblemon:is_beach"]}},
                  {"pokemon": "ironmoth", "bucket": "rare", "level": "60", "weight": 1, "condition": {"biomes": ["#cobblemon:is_desert"]}}]}
                """);
        Screen screen = loaded(open(this.gameDir));
        List<Drawn> frame = frame(screen);
        List<String> text = text(frame);
        assertEquals("Greattusk", selected(frame));
        assertTrue(text.containsAll(List.of("Bucket: Rare", "- Biomes: The Other", "- CanSeeSky: True")), text::toString);
        // For these species the level line, the desert biome and the anti-condition heading are
        // all expected to be absent, while the bucket and canSeeSky stay.
        assertFalse(text.stream().anyMatch(line -> line.startsWith("Level:") || line.contains("Is Desert") || line.equals("Anti-Conditions:")));

        click(screen, find(frame, "Ironmoth"));
        // Ironmoth's same desert tag is expected to read as a different world from Greattusk's.
        assertTrue(text(frame(screen)).contains("- Biomes: The Beyond"));
    }
}
