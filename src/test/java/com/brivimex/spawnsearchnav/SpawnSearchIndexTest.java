/*
 * Tests SpawnSearchIndex against JSON species, spawn pool and texture entries written into a jar
 * in a fresh temporary game directory. Each test calls load once with path and content pairs, then
 * checks the entries the index builds: display names, ids, spawn and evolution text, which species
 * are kept, and the chosen sprite. Listing goes through search with an empty query, so the
 * expected lists follow the order search returns.
 */
package com.brivimex.spawnsearchnav;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.brivimex.spawnsearchnav.data.SpawnSearchIndex;
import com.brivimex.spawnsearchnav.data.SpawnSearchIndex.EvolutionEntry;
import com.brivimex.spawnsearchnav.data.SpawnSearchIndex.SpawnEntry;
import com.brivimex.spawnsearchnav.data.SpawnSearchIndex.SpeciesEntry;

import java.io.IOException;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;

import net.neoforged.fml.loading.FMLPaths;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SpawnSearchIndexTest {
    @TempDir
    Path gameDir;

    /**
     * Writes mods/data.jar from the alternating path and content arguments, then points FMLPaths
     * at this test's directory before calling SpawnSearchIndex.load, which takes no arguments and
     * so finds the jar only through that setting.
     */
    private SpawnSearchIndex load(String... pathsAndContents) throws IOException {
        TestGame.jar(this.gameDir, "data", pathsAndContents);
        FMLPaths.loadAbsolutePaths(this.gameDir);
        return SpawnSearchIndex.load();
    }

    /**
     * Wraps already comma-joined spawn objects in a pool file's top-level "spawns" array.
     */
    private static String spawns(String entries) {
        return "{\"spawns\": [" + entries + "]}";
    }

    /**
     * An empty query matches every entry, so this lists all indexed ids.
     */
    private static List<String> ids(SpawnSearchIndex index) {
        return index.search("").stream().map(SpeciesEntry::speciesId).toList();
    }

    @Test
    void readsASpeciesSpawnsAndEvolutions() throws IOException {
        // The second spawn has "enabled": false, so only eevee-village is expected; its id becomes
        // the title "Eevee Village", level min 5 and max 15 become "5 - 15", and the biome tag
        // "#minecraft:is_plains" becomes "Is Plains".
        SpawnSearchIndex index = load(
                "data/cobblemon/species/generation1/eevee.json", """
                {"name": "Eevee", "evolutions": [
                  {"variant": "item_interact", "result": "cobblemon:vaporeon", "requiredContext": "cobblemon:water_stone",
                   "requirements": [{"variant": "friendship", "amount": 120}]},
                  {"variant": "trade", "result": "umbreon", "requiredContext": {"item": "cobblemon:moon_ring"}}]}
                """,
                "data/cobblemon/spawn_pool_world/eevee.json", spawns("""
                {"id": "eevee-village", "pokemon": "eevee", "bucket": "rare", "spawnablePositionType": "grounded",
                 "level": {"min": 5, "max": 15}, "weight": 2.5,
                 "condition": {"biomes": ["#minecraft:is_plains"], "weightMultiplier": {"multiplier": 2, "isRaining": true}},
                 "anticondition": {"canSeeSky": false}},
                {"id": "eevee-disabled", "pokemon": "eevee", "enabled": false, "bucket": "common", "level": "1"}
                """));

        SpeciesEntry eevee = index.getById("eevee");
        assertEquals(List.of(new SpawnEntry("eevee-village", "Eevee Village", "Rare", "Grounded", "5 - 15", "2.5",
                List.of("Biomes: Is Plains", "Weight multiplier: 2 when IsRaining: True"), List.of("CanSeeSky: False"))), eevee.spawns());
        // The evolutions are expected sorted by result, umbreon before vaporeon although listed
        // second, with "cobblemon:" dropped; a string requiredContext reads "Item: ..." while an
        // object one reads "Context: ...".
        assertEquals(List.of(
                new EvolutionEntry("umbreon", "Umbreon", "Trade", List.of("Context: Item: Moon Ring")),
                new EvolutionEntry("vaporeon", "Vaporeon", "Item Interact", List.of("Item: Water Stone", "Friendship - Amount: 120"))),
                eevee.evolutions());
        // The lookup is given the namespaced id and still finds Eevee as the pre-evolution.
        assertEquals(List.of(eevee), index.getPreEvolutions("cobblemon:vaporeon"));
    }

    @Test
    void namesFormsFromAspectsAndPokemonStrings() throws IOException {
        // Zygarde has forms, so only its form entries are expected and the plain id is absent; the
        // pool strings cover an underscore suffix, a form= value, another key=value aspect, and
        // region_bias with an extra gender key.
        SpawnSearchIndex index = load(
                "data/cobblemon/species/zygarde.json", """
                {"name": "Zygarde", "labels": ["legendary"],
                 "forms": [{"name": "10% Forme", "aspects": ["10-percent"]}, {"name": "Complete", "aspects": ["complete"]}]}
                """,
                "data/cobblemon/spawn_pool_world/forms.json", spawns("""
                {"pokemon": "sandshrew_alolan", "bucket": "common"},
                {"pokemon": "weezing form=galar", "bucket": "common"},
                {"pokemon": "darmanitan blazing_mode=zen", "bucket": "common"},
                {"pokemon": "growlithe region_bias=hisui gender=female", "bucket": "common"}
                """));

        assertEquals("Alolan Sandshrew", index.getById("sandshrew_alolan").displayName());
        SpeciesEntry weezing = index.getById("weezing_galarian");
        assertEquals("Galarian Weezing", weezing.displayName());
        // A Galarian form keeps the base species for its model and carries the region aspect
        // instead.
        assertEquals("weezing", weezing.renderSpeciesId());
        assertEquals(Set.of("region-bias-galar"), weezing.renderAspects());
        assertEquals("Darmanitan Zen Mode", index.getById("darmanitan_zen-mode").displayName());
        assertEquals("Hisuian Growlithe", index.getById("growlithe_hisuian").displayName());
        assertEquals("Zygarde 10", index.getById("zygarde_10-percent").displayName());
        assertEquals("Zygarde Complete", index.getById("zygarde_complete").displayName());
        assertNull(index.getById("zygarde"));
    }

    @Test
    void handsOinkolognesDataToItsMaleAndFemaleEntries() throws IOException {
        // The species file's own "male" aspect and its Female form give two entries, and the
        // single spawn for plain "oinkologne" is expected on both.
        SpawnSearchIndex index = load(
                "data/cobblemon/species/oinkologne.json", """
                {"name": "Oinkologne", "aspects": ["male"], "forms": [{"name": "Female", "aspects": ["female"]}]}
                """,
                "data/cobblemon/spawn_pool_world/oinkologne.json", spawns("{\"pokemon\": \"oinkologne\", \"bucket\": \"common\"}"));

        assertEquals(List.of("oinkologne_female", "oinkologne_male"), ids(index));
        assertEquals(List.of("Oinkologne Female", "Oinkologne Male"), index.search("").stream().map(SpeciesEntry::displayName).toList());
        index.search("").forEach(entry -> assertEquals(1, entry.spawns().size()));
    }

    @Test
    void listsOnlySpeciesWithDataOrThatMustStayAndNoneThatAreExcluded() throws IOException {
        // Mew is kept by its mythical label with no spawns, Ditto is dropped with no data, and
        // substring(1) removes the pool's opening brace so the result reads {"enabled": false,
        // "spawns": [...]}, disabling the whole rattata file.
        SpawnSearchIndex index = load(
                "data/cobblemon/species/mew.json", "{\"name\": \"Mew\", \"labels\": [\"mythical\"]}",
                "data/cobblemon/species/ditto.json", "{\"name\": \"Ditto\"}",
                "data/cobblemon/spawn_pool_world/off.json", "{\"enabled\": false, " + spawns("{\"pokemon\": \"rattata\"}").substring(1),
                "data/cobblemon/spawn_pool_world/excluded.json", spawns("""
                {"pokemon": "arceus fire"}, {"pokemon": "pikachu alolan"}, {"pokemon": "gimmighoul chest"}, {"pokemon": "gimmighoul"}
                """));

        // Of the four excluded-file spawns only plain gimmighoul survives; the arceus, alolan
        // pikachu and chest gimmighoul spawns add nothing.
        assertEquals(List.of("gimmighoul", "mew"), ids(index));
    }

    @Test
    void keepsTheEntryWithMoreDataAmongThoseOfOneDisplayName() throws IOException {
        // Both the alolan_meowth species file and Meowth's Alola form display as "Alolan Meowth";
        // the kept entry is meowth_alolan, which has the spawn, not alolan_meowth, which has only
        // an evolution.
        SpawnSearchIndex index = load(
                "data/cobblemon/species/alolan_meowth.json", """
                {"name": "Alolan Meowth", "evolutions": [{"variant": "level_up", "result": "persian"}]}
                """,
                "data/cobblemon/species/meowth.json", "{\"name\": \"Meowth\", \"forms\": [{\"name\": \"Alola\", \"aspects\": [\"alolan\"]}]}",
                "data/cobblemon/spawn_pool_world/meowth.json", spawns("{\"pokemon\": \"meowth alolan\", \"bucket\": \"common\"}"));

        List<SpeciesEntry> meowths = index.search("alolan meowth");
        assertEquals(List.of("meowth_alolan"), meowths.stream().map(SpeciesEntry::speciesId).toList());
        assertEquals(1, meowths.get(0).spawns().size());
    }

    @Test
    void choosesTheSpriteByItsPriorityNotItsOrder() throws IOException {
        String sprites = "assets/cobblemon/textures/pokemon/0001_bulbasaur/";
        // The png files are empty and bulbasaur_base.png comes first, yet the plain bulbasaur.png
        // is expected, with the "assets/cobblemon/" prefix turned into the "cobblemon:" namespace.
        SpawnSearchIndex index = load(
                sprites + "bulbasaur_base.png", "",
                sprites + "bulbasaur.png", "",
                sprites + "bulbasaur_alt.png", "",
                sprites + "bulbasaur_shiny.png", "",
                "data/cobblemon/spawn_pool_world/bulbasaur.json", spawns("{\"pokemon\": \"bulbasaur\"}"));

        assertEquals("cobblemon:textures/pokemon/0001_bulbasaur/bulbasaur.png", index.getById("bulbasaur").spriteLocation());
    }
}
