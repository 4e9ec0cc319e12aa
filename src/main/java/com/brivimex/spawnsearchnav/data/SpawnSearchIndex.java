/*
 * Builds an immutable, searchable index of species by scanning every .jar in the mods directory
 * for species JSON, spawn pool JSON and sprite PNG entries. load() walks the jars in sorted path
 * order and routes each zip entry by its path to a parser. Every parser writes into one shared map
 * of MutableSpecies keyed by normalized entry id, so data for one id can come from several jars
 * and several file kinds. After scanning, load merges special variants, filters, sorts, converts
 * to records, deduplicates by display name and builds lookups in the private constructor. search,
 * getById and getPreEvolutions only read those finished structures.
 */
package com.brivimex.spawnsearchnav.data;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import net.neoforged.fml.loading.FMLPaths;

public final class SpawnSearchIndex {
    /**
     * Lowercase region words. applyAspectLabelsToBaseName puts labels from this set before the
     * species name, and prettyName moves a trailing one to the front: "meowth_galarian" becomes
     * "Galarian Meowth".
     */
    private static final Set<String> REGIONAL_PREFIXES = Set.of("alolan", "galarian", "hisuian", "paldean");
    /**
     * Root aspects change a species file's entry id and display name only when one of these is
     * present (see rootEntryId and displayNameForRoot).
     */
    private static final Set<String> SEX_SUFFIXES = Set.of("male", "female");
    /**
     * Species ids whose spawn "Biomes:" lines are replaced by a fixed label in
     * overrideParadoxBiome. They are compared against normalized ids, which never contain spaces.
     */
    private static final Set<String> ANCIENT_PARADOX = Set.of(
        "greattusk",
        "screamtail",
        "brutebonnet",
        "fluttermane",
        "slitherwing",
        "sandyshocks",
        "roaringmoon",
        "walkingwake",
        "gougingfire",
        "ragingbolt",
        "koraidon"
    );
    /**
     * Counterpart set for the second fixed biome label in overrideParadoxBiome.
     */
    private static final Set<String> FUTURE_PARADOX = Set.of(
        "irontreads",
        "ironbundle",
        "ironhands",
        "ironjugulis",
        "ironmoth",
        "ironthorns",
        "ironvaliant",
        "ironleaves",
        "ironboulder",
        "ironcrown",
        "miraidon"
    );
    /**
     * Sorts case-insensitively by display name, then by species id, so entries with equal names
     * still get a repeatable order. Used for the final list and for each pre-evolution list.
     */
    private static final Comparator<SpeciesEntry> SPECIES_SORT = Comparator.comparing((SpeciesEntry entry) -> entry.displayName(), String.CASE_INSENSITIVE_ORDER)
        .thenComparing(SpeciesEntry::speciesId, String.CASE_INSENSITIVE_ORDER);

    /**
     * Final deduplicated, sorted list, wrapped by List.copyOf. search returns this same instance
     * for an empty query.
     */
    private final List<SpeciesEntry> species;
    private final Map<String, SpeciesEntry> byId;
    /**
     * Evolution target id mapped to the surviving entries that list it as a target. A target that
     * was filtered out or lost deduplication can still appear here as a key.
     */
    private final Map<String, List<SpeciesEntry>> preEvolutionsById;

    private SpawnSearchIndex(List<SpeciesEntry> species) {
        this.species = List.copyOf(species);
        Map<String, SpeciesEntry> lookup = new LinkedHashMap<>();
        for (SpeciesEntry entry : species) {
            lookup.put(entry.speciesId(), entry);
        }
        this.byId = Map.copyOf(lookup);

        Map<String, List<SpeciesEntry>> preEvolutions = new LinkedHashMap<>();
        for (SpeciesEntry entry : species) {
            for (EvolutionEntry evolution : entry.evolutions()) {
                // A source with two evolutions to the same target is added twice to that target's
                // list.
                preEvolutions.computeIfAbsent(evolution.targetSpeciesId(), ignored -> new ArrayList<>()).add(entry);
            }
        }
        Map<String, List<SpeciesEntry>> sortedPreEvolutions = new LinkedHashMap<>();
        for (Map.Entry<String, List<SpeciesEntry>> entry : preEvolutions.entrySet()) {
            // Copy before sorting because the accumulated list is about to be frozen with
            // List.copyOf.
            List<SpeciesEntry> sorted = new ArrayList<>(entry.getValue());
            sorted.sort(SPECIES_SORT);
            sortedPreEvolutions.put(entry.getKey(), List.copyOf(sorted));
        }
        this.preEvolutionsById = Map.copyOf(sortedPreEvolutions);
    }

    /**
     * Runs load on the common fork-join pool. The IllegalStateException from a failed directory
     * listing completes the future exceptionally instead of reaching the caller directly.
     */
    public static CompletableFuture<SpawnSearchIndex> loadAsync() {
        return CompletableFuture.supplyAsync(SpawnSearchIndex::load);
    }

    /**
     * Synchronous build. The order is fixed: scan all jars, merge special variants, drop unwanted
     * or empty entries, freeze each survivor into a record, sort, then deduplicate.
     */
    public static SpawnSearchIndex load() {
        Map<String, MutableSpecies> mutable = new LinkedHashMap<>();
        Path modsDir = FMLPaths.MODSDIR.get();
        try {
            // A missing mods directory produces an empty index, not an error.
            if (Files.exists(modsDir)) {
                try (Stream<Path> mods = Files.list(modsDir)) {
                    // Sorting fixes the jar order, so overwrites between jars and first-wins
                    // sprite ties come out the same on every run.
                    mods.filter(path -> path.getFileName().toString().toLowerCase(Locale.ROOT).endsWith(".jar"))
                        .sorted()
                        .forEach(jar -> scanJar(jar, mutable));
                }
            }
        } catch (IOException exception) {
            // Only a failure to list the directory is fatal. Errors inside a single jar are
            // swallowed by scanJar.
            throw new IllegalStateException("Failed to scan mods directory: " + modsDir, exception);
        }

        // Must run after every jar is scanned, so the base entry is complete. It must also run
        // before filtering, because shouldExcludeSpecies then drops that base entry.
        mergeSpecialSpecies(mutable);

        List<SpeciesEntry> entries = new ArrayList<>();
        for (MutableSpecies species : mutable.values()) {
            if (shouldExcludeSpecies(species)) {
                continue;
            }
            // An entry with no spawns and no evolutions is kept only if a species file labels it
            // legendary or mythical, or some evolution names it. For example, an entry created
            // only by a sprite is dropped.
            if (species.spawns.isEmpty() && species.evolutions.isEmpty() && !species.keepWithoutSpawnData && !species.referencedByEvolution) {
                continue;
            }
            // Sorts the mutable lists in place, so the copies made below keep this order.
            species.spawns.sort(Comparator.comparing(SpawnEntry::label, String.CASE_INSENSITIVE_ORDER));
            species.evolutions.sort(Comparator.comparing(EvolutionEntry::targetDisplayName, String.CASE_INSENSITIVE_ORDER));
            entries.add(new SpeciesEntry(
                species.speciesId,
                normalizeEntryDisplayName(species.speciesId, species.displayName),
                species.spriteLocation,
                species.renderSpeciesId,
                Set.copyOf(species.renderAspects),
                List.copyOf(species.spawns),
                List.copyOf(species.evolutions)
            ));
        }
        // Sorting before deduplication matters because dedupeByDisplayName replaces an entry only
        // on a strictly higher score. On a tie, the entry earlier in SPECIES_SORT order stays.
        entries.sort(SPECIES_SORT);
        return new SpawnSearchIndex(dedupeByDisplayName(entries));
    }

    /**
     * Both sides are lowercased and stripped of every non-alphanumeric character, so "mr mime"
     * matches "Mr. Mime" through "mrmime". A query that normalizes to empty returns the whole
     * list; otherwise a new list comes back in index order.
     */
    public List<SpeciesEntry> search(String query) {
        String normalized = normalize(query);
        if (normalized.isEmpty()) {
            return species;
        }
        List<SpeciesEntry> results = new ArrayList<>();
        for (SpeciesEntry entry : species) {
            if (normalize(entry.displayName()).contains(normalized) || normalize(entry.speciesId()).contains(normalized)) {
                results.add(entry);
            }
        }
        return results;
    }

    /**
     * Normalizes the argument the way entry ids were built, so "ns:Pikachu" finds "pikachu".
     * Returns null when there is no match.
     */
    public SpeciesEntry getById(String speciesId) {
        return byId.get(normalizeSpeciesId(speciesId));
    }

    /**
     * Returns an empty list when nothing evolves into the given id.
     */
    public List<SpeciesEntry> getPreEvolutions(String speciesId) {
        return preEvolutionsById.getOrDefault(normalizeSpeciesId(speciesId), List.of());
    }

    /**
     * If the jar cannot be opened as a zip, it is skipped without a message.
     */
    private static void scanJar(Path jarPath, Map<String, MutableSpecies> species) {
        try (ZipFile zipFile = new ZipFile(jarPath.toFile())) {
            zipFile.stream()
                .filter(entry -> !entry.isDirectory())
                .forEach(entry -> parseZipEntry(zipFile, entry, species));
        } catch (IOException ignored) {
        }
    }

    /**
     * Routes purely by path. JSON under data/ that contains "/species/" is a species definition;
     * otherwise JSON containing "/spawn_pool_world/" is a spawn pool. PNG files under assets/
     * containing "/textures/pokemon/" are sprites.
     */
    private static void parseZipEntry(ZipFile zipFile, ZipEntry entry, Map<String, MutableSpecies> species) {
        String name = entry.getName();
        if (name.startsWith("data/") && name.endsWith(".json")) {
            if (name.contains("/species/")) {
                parseSpecies(zipFile, entry, species);
                return;
            }
            if (name.contains("/spawn_pool_world/")) {
                parseSpawnFile(zipFile, entry, species);
                return;
            }
        }
        if (name.startsWith("assets/") && name.contains("/textures/pokemon/") && name.endsWith(".png")) {
            parseSprite(entry, species);
        }
    }

    /**
     * The entry id comes from the file name: ".../species/gen1/pikachu.json" gives "pikachu". Root
     * aspects only extend the id when they include male or female, so aspects ["female"] on
     * "oinkologne" give "oinkologne_female".
     */
    private static void parseSpecies(ZipFile zipFile, ZipEntry entry, Map<String, MutableSpecies> species) {
        JsonObject root = readObject(zipFile, entry);
        if (root == null) {
            return;
        }

        String baseSpeciesId = normalizeSpeciesId(pathPart(entry.getName()));
        Set<String> rootAspects = formAspects(root);
        Set<String> canonicalRootAspects = canonicalUiAspects(rootAspects);
        String rootEntryId = rootEntryId(baseSpeciesId, canonicalRootAspects);
        MutableSpecies rootSpecies = species.computeIfAbsent(rootEntryId, MutableSpecies::new);
        // The previous display name is the fallback when the file has no "name". When a name
        // exists, a later jar's file for the same id overwrites it.
        rootSpecies.displayName = displayNameForRoot(getString(root, "name"), canonicalRootAspects, rootSpecies.displayName);
        rootSpecies.renderSpeciesId = baseSpeciesId;
        rootSpecies.renderAspects = new LinkedHashSet<>(rootAspects);
        // Assigned rather than OR-ed, so the last species file read for this id decides the flag.
        rootSpecies.keepWithoutSpawnData = isLegendaryOrMythical(root);

        JsonArray forms = getArray(root, "forms");
        if (forms != null) {
            for (JsonElement formElement : forms) {
                if (!formElement.isJsonObject()) {
                    continue;
                }
                JsonObject form = formElement.getAsJsonObject();
                // Form aspects take precedence over the form's name when building its id. A form
                // with neither is skipped.
                String formSpeciesId = formSpeciesId(baseSpeciesId, form);
                if (formSpeciesId == null || formSpeciesId.isBlank()) {
                    continue;
                }
                Set<String> formAspects = formAspects(form);
                Set<String> canonicalFormAspects = canonicalUiAspects(formAspects);
                MutableSpecies formEntry = species.computeIfAbsent(formSpeciesId, MutableSpecies::new);
                formEntry.displayName = formDisplayName(rootSpecies.displayName, form);
                formEntry.renderSpeciesId = baseSpeciesId;
                formEntry.renderAspects = new LinkedHashSet<>(formAspects);
                // Forms inherit the root's legendary flag, so they also survive without spawn
                // data.
                formEntry.keepWithoutSpawnData = rootSpecies.keepWithoutSpawnData;
                if (!canonicalFormAspects.isEmpty()) {
                    // Aspect forms are named from the prettified base id, not the root's display
                    // name: a form with aspect "galarian" on "meowth" becomes "Galarian Meowth".
                    formEntry.displayName = applyAspectLabelsToBaseName(prettyName(baseSpeciesId), canonicalFormAspects);
                }
                // Form evolutions are attached to the form's own entry, not to the root.
                parseEvolutions(formEntry, getArray(form, "evolutions"), species);
            }
        }

        parseEvolutions(rootSpecies, getArray(root, "evolutions"), species);
    }

    /**
     * For each object in "evolutions", resolves "result" to a target entry id and marks the target
     * as referenced. It then fills the target's render data where it is still at its defaults and
     * appends an EvolutionEntry with detail lines to the source.
     */
    private static void parseEvolutions(MutableSpecies source, JsonArray evolutions, Map<String, MutableSpecies> species) {
        if (evolutions == null) {
            return;
        }
        for (JsonElement evolutionElement : evolutions) {
            if (!evolutionElement.isJsonObject()) {
                continue;
            }
            JsonObject evolution = evolutionElement.getAsJsonObject();
            ParsedPokemonIdentity targetIdentity = parsePokemonIdentity(getString(evolution, "result"));
            // parsePokemonIdentity already strips properties. The plain normalization is tried
            // only when it returns null.
            String targetSpeciesId = targetIdentity != null ? targetIdentity.speciesId() : normalizeSpeciesId(getString(evolution, "result"));
            if (targetSpeciesId == null || targetSpeciesId.isBlank()) {
                continue;
            }

            MutableSpecies target = species.computeIfAbsent(targetSpeciesId, MutableSpecies::new);
            // This flag keeps the target in load even when it has no spawns or evolutions of its
            // own.
            target.referencedByEvolution = true;
            if (targetIdentity != null) {
                // The identity's name is never blank (prettyName yields at least "?"), so this
                // always replaces the target's name.
                target.displayName = coalesce(targetIdentity.displayName(), target.displayName);
                // The render id is replaced only while it still holds the constructor default, its
                // own entry id.
                if (target.renderSpeciesId == null || target.renderSpeciesId.equals(target.speciesId)) {
                    target.renderSpeciesId = targetIdentity.renderSpeciesId();
                }
                if (target.renderAspects.isEmpty()) {
                    target.renderAspects = new LinkedHashSet<>(targetIdentity.renderAspects());
                }
            }
            List<String> details = new ArrayList<>();
            // The context line comes first in details, followed by one line per requirement
            // object. addLine drops null or blank descriptions.
            addLine(details, describeRequirementContext(evolution.get("requiredContext")));
            JsonArray requirements = getArray(evolution, "requirements");
            if (requirements != null) {
                for (JsonElement requirementElement : requirements) {
                    if (requirementElement.isJsonObject()) {
                        addLine(details, describeRequirement(requirementElement.getAsJsonObject()));
                    }
                }
            }

            source.evolutions.add(new EvolutionEntry(
                targetSpeciesId,
                targetIdentity != null ? targetIdentity.displayName() : prettyName(targetSpeciesId),
                prettyVariant(getString(evolution, "variant")),
                List.copyOf(details)
            ));
        }
    }

    /**
     * If the file's top-level "enabled" is false, the whole file is skipped. Each spawn can also
     * disable itself.
     */
    private static void parseSpawnFile(ZipFile zipFile, ZipEntry entry, Map<String, MutableSpecies> species) {
        JsonObject root = readObject(zipFile, entry);
        if (root == null || isDisabled(root)) {
            return;
        }
        JsonArray spawns = getArray(root, "spawns");
        if (spawns == null) {
            return;
        }
        for (JsonElement spawnElement : spawns) {
            if (!spawnElement.isJsonObject()) {
                continue;
            }
            parseSpawnEntry(spawnElement.getAsJsonObject(), entry.getName(), species);
        }
    }

    /**
     * Builds one SpawnEntry and appends it to the entry resolved from "pokemon". That entry may be
     * a form id such as "pikachu_alolan" and need not match any species file.
     */
    private static void parseSpawnEntry(JsonObject spawn, String sourcePath, Map<String, MutableSpecies> species) {
        if (isDisabled(spawn)) {
            return;
        }
        ParsedPokemonIdentity pokemonIdentity = parsePokemonIdentity(getString(spawn, "pokemon"));
        String speciesId = pokemonIdentity != null ? pokemonIdentity.speciesId() : normalizeSpeciesId(getString(spawn, "pokemon"));
        if (speciesId == null || speciesId.isBlank()) {
            return;
        }
        MutableSpecies target = species.computeIfAbsent(speciesId, MutableSpecies::new);
        applyPokemonIdentity(target, getString(spawn, "pokemon"));
        // Without an "id", the spawn is labelled by its pool file name.
        String id = coalesce(getString(spawn, "id"), pathPart(sourcePath));
        String bucket = coalesce(getString(spawn, "bucket"), "unknown");
        // Several keys are tried for the position. If all are missing it stays null, and
        // prettyName renders it as "?".
        String position = coalesce(getString(spawn, "spawnablePositionType"), getString(spawn, "spawnablePosition"));
        if (position == null) {
            position = getString(spawn, "context");
        }

        // Lines are collected from the single, composite and array condition keys, in that order.
        List<String> conditions = new ArrayList<>();
        addConditionLines(conditions, getObject(spawn, "condition"));
        addConditionLines(conditions, getObject(spawn, "compositeCondition"));
        addConditionArrayLines(conditions, getArray(spawn, "conditions"));

        List<String> antiConditions = new ArrayList<>();
        addConditionLines(antiConditions, getObject(spawn, "anticondition"));
        addConditionLines(antiConditions, getObject(spawn, "compositeAnticondition"));
        addConditionArrayLines(antiConditions, getArray(spawn, "anticonditions"));
        // Runs after both lists are complete, so "Biomes:" lines from every source are removed.
        overrideParadoxBiome(speciesId, conditions, antiConditions);

        target.spawns.add(new SpawnEntry(
            id,
            prettyName(id),
            prettyName(bucket),
            prettyName(position),
            describeLevelRange(spawn),
            coalesce(getStringValue(spawn.get("weight")), "?"),
            List.copyOf(conditions),
            List.copyOf(antiConditions)
        ));
    }

    /**
     * Example: "assets/ns/textures/pokemon/0025_pikachu/pikachu.png" gives namespace "ns", group
     * "0025_pikachu", species "pikachu", priority 3 and location
     * "ns:textures/pokemon/0025_pikachu/pikachu.png". For deeper paths, the group is still the
     * fifth segment and the file is the last.
     */
    private static void parseSprite(ZipEntry entry, Map<String, MutableSpecies> species) {
        String[] parts = entry.getName().split("/");
        // assets/<namespace>/textures/pokemon/<group>/<file>.png
        if (parts.length < 6) {
            return;
        }
        String namespace = parts[1];
        String groupName = parts[4];
        String fileName = parts[parts.length - 1];
        if (!fileName.endsWith(".png") || fileName.length() <= 4) {
            return;
        }
        String textureBaseName = fileName.substring(0, fileName.length() - 4);
        // Keeps the text after the first underscore, so "0025_pikachu" becomes "pikachu" and
        // "a_b_c" becomes "b_c".
        String groupBaseName = groupName.contains("_") ? groupName.substring(groupName.indexOf('_') + 1) : groupName;

        String speciesId = normalizeSpeciesId(groupBaseName);
        if (speciesId == null || speciesId.isBlank()) {
            return;
        }
        int priority = spritePriority(speciesId, textureBaseName);
        // A zero priority returns before computeIfAbsent, so an unmatched texture creates no
        // entry.
        if (priority <= 0) {
            return;
        }
        MutableSpecies target = species.computeIfAbsent(speciesId, MutableSpecies::new);
        String spriteLocation = namespace + ":" + entry.getName().substring(("assets/" + namespace + "/").length());
        // Strictly greater means that among equal priorities, the first sprite seen wins: earlier
        // jar, then zip entry order.
        if (priority > target.spritePriority) {
            target.spritePriority = priority;
            target.spriteLocation = spriteLocation;
        }
    }

    /**
     * Scores a texture against its group's species. An exact match scores 3. A longer name
     * starting with the species, such as "pikachu_alt", scores 2 unless it contains "shiny" or
     * "male" (which also catches "female"). Anything else scores 0.
     */
    private static int spritePriority(String speciesId, String textureBaseName) {
        String normalizedTexture = normalizeSpeciesId(textureBaseName);
        if (normalizedTexture == null || normalizedTexture.isBlank()) {
            return 0;
        }
        if (normalizedTexture.equals(speciesId)) {
            return 3;
        }
        if (normalizedTexture.startsWith(speciesId)
            && !normalizedTexture.contains("shiny")
            && !normalizedTexture.contains("female")
            && !normalizedTexture.contains("male")) {
            return 2;
        }
        return 0;
    }

    /**
     * Accumulator for one entry id, filled by every parser. Defaults: name derived from the id,
     * render id equal to the id, and sprite priority 0, so any accepted sprite replaces the
     * absence of one.
     */
    private static final class MutableSpecies {
        private final String speciesId;
        private String displayName;
        private String spriteLocation;
        private int spritePriority;
        private String renderSpeciesId;
        private Set<String> renderAspects = new LinkedHashSet<>();
        private boolean keepWithoutSpawnData;
        private boolean referencedByEvolution;
        private final List<SpawnEntry> spawns = new ArrayList<>();
        private final List<EvolutionEntry> evolutions = new ArrayList<>();

        private MutableSpecies(String speciesId) {
            this.speciesId = Objects.requireNonNull(speciesId);
            this.displayName = prettyName(speciesId);
            this.renderSpeciesId = speciesId;
        }
    }

    /**
     * Unlike parseEvolutions, this replaces the display name only while it still equals the
     * id-derived default. A name set by a species file is therefore kept.
     */
    private static void applyPokemonIdentity(MutableSpecies species, String rawPokemon) {
        if (rawPokemon == null || rawPokemon.isBlank()) {
            return;
        }
        ParsedPokemonIdentity identity = parsePokemonIdentity(rawPokemon);
        if (identity == null) {
            return;
        }
        if (species.displayName == null || species.displayName.equals(prettyName(species.speciesId))) {
            species.displayName = identity.displayName();
        }
        if (species.renderSpeciesId == null || species.renderSpeciesId.equals(species.speciesId)) {
            species.renderSpeciesId = identity.renderSpeciesId();
        }
        if (species.renderAspects.isEmpty()) {
            species.renderAspects = new LinkedHashSet<>(identity.renderAspects());
        }
    }

    /**
     * Example: for "greattusk" with conditions ["Biomes: Desert", "Time Range: Day"], the result
     * is ["Biomes: The Other", "Time Range: Day"]. Lines are matched by the "Biomes:" prefix that
     * addConditionLines produces for the "biomes" key.
     */
    private static void overrideParadoxBiome(String speciesId, List<String> conditions, List<String> antiConditions) {
        String baseBiomeLabel = null;
        if (ANCIENT_PARADOX.contains(speciesId)) {
            baseBiomeLabel = "Biomes: The Other";
        } else if (FUTURE_PARADOX.contains(speciesId)) {
            baseBiomeLabel = "Biomes: The Beyond";
        }
        if (baseBiomeLabel == null) {
            return;
        }
        conditions.removeIf(line -> line.startsWith("Biomes:"));
        antiConditions.removeIf(line -> line.startsWith("Biomes:"));
        conditions.add(0, baseBiomeLabel);
    }

    private static boolean isLegendaryOrMythical(JsonObject root) {
        JsonArray labels = getArray(root, "labels");
        if (labels == null) {
            return false;
        }
        for (JsonElement labelElement : labels) {
            // Labels are normalized first, so "Legendary" and "ns:mythical" both count.
            String label = normalizeSpeciesId(getStringValue(labelElement));
            if ("legendary".equals(label) || "mythical".equals(label)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Parses strings like "ns:pikachu region_bias=alola shiny". The namespace is dropped and the
     * first whitespace token is the species. "region_bias=x" becomes "region-bias-x"; other
     * key=value tokens are kept only for value "galar" or key "blazing_mode"; bare tokens are kept
     * as aspects. The example gives id "pikachu_alolan_shiny" and name "Alolan Pikachu Shiny".
     */
    private static ParsedPokemonIdentity parsePokemonIdentity(String rawPokemon) {
        if (rawPokemon == null || rawPokemon.isBlank()) {
            return null;
        }
        String cursor = rawPokemon;
        int namespaceSeparator = cursor.indexOf(':');
        if (namespaceSeparator >= 0 && namespaceSeparator + 1 < cursor.length()) {
            cursor = cursor.substring(namespaceSeparator + 1);
        }

        String[] parts = cursor.trim().split("\\s+");
        if (parts.length == 0) {
            return null;
        }
        String speciesId = normalizeSpeciesId(parts[0]);
        if (speciesId == null || speciesId.isBlank()) {
            return null;
        }

        List<String> formTokens = new ArrayList<>();
        for (int i = 1; i < parts.length; i++) {
            String token = parts[i].toLowerCase(Locale.ROOT);
            if (token.startsWith("region_bias=")) {
                String region = token.substring("region_bias=".length());
                if (!region.isBlank()) {
                    formTokens.add("region-bias-" + region);
                }
                continue;
            }
            if (token.contains("=")) {
                String key = normalizeSpeciesId(token.substring(0, token.indexOf('=')));
                String value = normalizeSpeciesId(token.substring(token.indexOf('=') + 1));
                if ("galar".equals(value)) {
                    formTokens.add("region-bias-galar");
                } else if ("blazing_mode".equals(key) && value != null && !value.isBlank()) {
                    formTokens.add(value + "-mode");
                }
                continue;
            }
            String normalizedToken = normalizeSpeciesId(token);
            if (normalizedToken != null && !normalizedToken.isBlank()) {
                formTokens.add(normalizedToken);
            }
        }

        // Render aspects keep the raw tokens, such as "region-bias-alola", while the id and name
        // use the canonical forms.
        Set<String> formAspects = new LinkedHashSet<>(formTokens);
        Set<String> canonicalAspects = canonicalUiAspects(formAspects);
        String entryId = canonicalAspects.isEmpty()
            ? speciesId
            : speciesId + "_" + String.join("_", canonicalAspects);
        String displayName = canonicalAspects.isEmpty()
            ? prettyName(speciesId)
            : applyAspectLabelsToBaseName(prettyName(speciesId), canonicalAspects);
        return new ParsedPokemonIdentity(entryId, displayName, speciesId, formAspects);
    }

    /**
     * Fixed denylist. Ids are matched exactly, by prefix or by substring. Names are lowercased
     * first, so a display name set by any parser can trigger exclusion. The base "oinkologne"
     * entry is dropped here after mergeSpecialSpecies has copied its data to its sex variants.
     */
    private static boolean shouldExcludeSpecies(MutableSpecies species) {
        String id = species.speciesId == null ? "" : species.speciesId;
        String name = species.displayName == null ? "" : species.displayName.toLowerCase(Locale.ROOT);
        if (
            id.contains("valencian")
                || name.contains("valencian")
                || id.startsWith("arceus_")
                || id.startsWith("silvally_")
                || id.startsWith("deerling_")
                || id.startsWith("flabebe_")
                || id.startsWith("floette_")
                || id.startsWith("genesect_")
                || (id.contains("ogerpon") && id.contains("embody"))
                || id.equals("rockruff_dusk")
                || id.equals("zarude_dada")
                || id.equals("kings_rock")
                || id.equals("zygarde")
                || id.equals("alolan_pichu")
                || id.equals("alolan_pikachu")
                || id.equals("hisuian_cyndaquil")
                || id.equals("hisuian_dartrix")
                || id.equals("hisuian_dewott")
                || id.equals("hisuian_rowlett")
                || id.equals("hisuian_petilil")
                || id.equals("hisuian_oshawott")
                || id.equals("hisuian_goomy")
                || id.startsWith("pumpkaboo_")
                || id.equals("oinkologne")
                || name.equals("oinkologne")
                || name.equals("alolan pichu")
                || name.equals("alolan pikachu")
                || name.equals("hisuian cyndaquil")
                || name.equals("hisuian dartrix")
                || name.equals("hisuian dewott")
                || name.equals("hisuian rowlet")
                || name.equals("hisuian rowlett")
                || name.equals("hisuian petilil")
                || name.equals("hisuian oshawott")
                || name.equals("hisuian goomy")
                || name.equals("hisuian quilava")
        ) {
            return true;
        }

        return id.equals("gimmighoul_chest")
            || id.equals("onix_crystal")
            || id.equals("passimian_red_leaf")
            || id.equals("staryu_atm");
    }

    /**
     * Does nothing unless the base entry exists. Each variant is filled only if a species or spawn
     * file created it.
     */
    private static void mergeSpecialSpecies(Map<String, MutableSpecies> species) {
        MutableSpecies oinkologne = species.get("oinkologne");
        if (oinkologne == null) {
            return;
        }
        copyBaseSpeciesData(oinkologne, species.get("oinkologne_male"));
        copyBaseSpeciesData(oinkologne, species.get("oinkologne_female"));
    }

    /**
     * Target lists are filled only when empty, so a variant's own data is never mixed with base
     * data. The SpawnEntry and EvolutionEntry objects are shared, not copied. Flags are OR-ed so
     * the variant survives filtering whenever the base would.
     */
    private static void copyBaseSpeciesData(MutableSpecies source, MutableSpecies target) {
        if (source == null || target == null) {
            return;
        }
        if (target.spawns.isEmpty()) {
            target.spawns.addAll(source.spawns);
        }
        if (target.evolutions.isEmpty()) {
            target.evolutions.addAll(source.evolutions);
        }
        target.keepWithoutSpawnData = target.keepWithoutSpawnData || source.keepWithoutSpawnData;
        target.referencedByEvolution = target.referencedByEvolution || source.referencedByEvolution;
    }

    /**
     * Non-object array items are ignored.
     */
    private static void addConditionArrayLines(List<String> target, JsonArray conditions) {
        if (conditions == null) {
            return;
        }
        for (JsonElement conditionElement : conditions) {
            if (conditionElement.isJsonObject()) {
                addConditionLines(target, conditionElement.getAsJsonObject());
            }
        }
    }

    /**
     * An object whose only key is "variant" becomes a single line with the variant name. Otherwise
     * each other key becomes "Key: value", and weightMultiplier objects get their own wording.
     * Example: {"biomes":["#minecraft:is_forest"]} gives "Biomes: Is Forest".
     */
    private static void addConditionLines(List<String> target, JsonObject condition) {
        if (condition == null) {
            return;
        }
        String variant = getString(condition, "variant");
        if (variant != null && condition.entrySet().size() == 1) {
            target.add(prettyVariant(variant));
            return;
        }

        for (Map.Entry<String, JsonElement> entry : condition.entrySet()) {
            if ("variant".equals(entry.getKey())) {
                continue;
            }
            if ("weightMultiplier".equals(entry.getKey()) && entry.getValue().isJsonObject()) {
                addLine(target, describeWeightMultiplier(entry.getValue().getAsJsonObject()));
                continue;
            }
            target.add(prettyKey(entry.getKey()) + ": " + prettyValue(entry.getValue()));
        }
    }

    /**
     * A primitive context reads as an item, for example "Item: Fire Stone" from
     * "minecraft:fire_stone". An object gives "Context: Key: value, ...". An empty object or other
     * JSON gives null, which addLine then drops.
     */
    private static String describeRequirementContext(JsonElement contextElement) {
        if (contextElement == null || contextElement.isJsonNull()) {
            return null;
        }
        if (contextElement.isJsonPrimitive()) {
            return "Item: " + prettyValue(contextElement);
        }
        if (!contextElement.isJsonObject()) {
            return null;
        }

        JsonObject context = contextElement.getAsJsonObject();
        if (context.entrySet().isEmpty()) {
            return null;
        }

        List<String> parts = new ArrayList<>();
        for (Map.Entry<String, JsonElement> entry : context.entrySet()) {
            parts.add(prettyKey(entry.getKey()) + ": " + prettyValue(entry.getValue()));
        }
        return "Context: " + String.join(", ", parts);
    }

    /**
     * Without a variant, the whole object is rendered generically. Otherwise the result is
     * "<Variant> - <fields>". Example: {"variant":"level","minLevel":16} gives "Level - MinLevel:
     * 16", because prettyName does not split camelCase.
     */
    private static String describeRequirement(JsonObject requirement) {
        String variant = getString(requirement, "variant");
        if (variant == null || variant.isBlank()) {
            return prettyValue(requirement);
        }
        List<String> bits = new ArrayList<>();
        for (Map.Entry<String, JsonElement> entry : requirement.entrySet()) {
            if ("variant".equals(entry.getKey())) {
                continue;
            }
            bits.add(prettyKey(entry.getKey()) + ": " + prettyValue(entry.getValue()));
        }
        if (bits.isEmpty()) {
            return prettyVariant(variant);
        }
        return prettyVariant(variant) + " - " + String.join(", ", bits);
    }

    /**
     * Example: {"multiplier":2,"condition":{"timeRange":"night"}} gives "Weight multiplier: 2 when
     * Condition: TimeRange: Night".
     */
    private static String describeWeightMultiplier(JsonObject multiplierObject) {
        String multiplier = getStringValue(multiplierObject.get("multiplier"));
        List<String> bits = new ArrayList<>();
        for (Map.Entry<String, JsonElement> entry : multiplierObject.entrySet()) {
            if ("multiplier".equals(entry.getKey())) {
                continue;
            }
            bits.add(prettyKey(entry.getKey()) + ": " + prettyValue(entry.getValue()));
        }
        if (bits.isEmpty()) {
            return "Weight multiplier: " + multiplier;
        }
        return "Weight multiplier: " + multiplier + " when " + String.join(", ", bits);
    }

    /**
     * A primitive such as "5-32" is returned verbatim. An object with both min and max gives "5 -
     * 32". Any other shape falls back to the generic rendering.
     */
    private static String describeLevelRange(JsonObject spawn) {
        JsonElement levelElement = spawn.get("level");
        if (levelElement == null || levelElement.isJsonNull()) {
            return "?";
        }
        if (levelElement.isJsonPrimitive()) {
            return levelElement.getAsString();
        }
        if (levelElement.isJsonObject()) {
            JsonObject level = levelElement.getAsJsonObject();
            String min = getStringValue(level.get("min"));
            String max = getStringValue(level.get("max"));
            if (min != null && max != null) {
                return min + " - " + max;
            }
        }
        return prettyValue(levelElement);
    }

    /**
     * A missing "enabled" means enabled. Only a primitive whose boolean reading is false disables.
     */
    private static boolean isDisabled(JsonObject obj) {
        JsonElement enabled = obj.get("enabled");
        return enabled != null && enabled.isJsonPrimitive() && !enabled.getAsBoolean();
    }

    /**
     * Unreadable or malformed JSON, or a non-object root, returns null. Every caller treats null
     * as "skip this file".
     */
    private static JsonObject readObject(ZipFile zipFile, ZipEntry entry) {
        try (var inputStream = zipFile.getInputStream(entry);
             BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8))) {
            JsonElement parsed = JsonParser.parseReader(reader);
            return parsed != null && parsed.isJsonObject() ? parsed.getAsJsonObject() : null;
        } catch (Exception ignored) {
            return null;
        }
    }

    /**
     * Returns null when the key is missing or holds another JSON type. getArray and getString
     * behave the same way.
     */
    private static JsonObject getObject(JsonObject obj, String key) {
        JsonElement element = obj.get(key);
        return element != null && element.isJsonObject() ? element.getAsJsonObject() : null;
    }

    private static JsonArray getArray(JsonObject obj, String key) {
        JsonElement element = obj.get(key);
        return element != null && element.isJsonArray() ? element.getAsJsonArray() : null;
    }

    private static String getString(JsonObject obj, String key) {
        JsonElement element = obj.get(key);
        // Numbers and booleans come back as their text, for example 3 becomes "3".
        return element != null && element.isJsonPrimitive() ? element.getAsString() : null;
    }

    /**
     * Non-primitive elements become their JSON text.
     */
    private static String getStringValue(JsonElement element) {
        if (element == null || element.isJsonNull()) {
            return null;
        }
        return element.isJsonPrimitive() ? element.getAsString() : element.toString();
    }

    /**
     * Aspects are normalized, blank ones dropped, duplicates collapsed, and the original order
     * kept.
     */
    private static Set<String> formAspects(JsonObject form) {
        JsonArray array = getArray(form, "aspects");
        if (array == null || array.isEmpty()) {
            return Set.of();
        }
        Set<String> aspects = new LinkedHashSet<>();
        for (JsonElement aspectElement : array) {
            String aspect = normalizeSpeciesId(getStringValue(aspectElement));
            if (aspect != null && !aspect.isBlank()) {
                aspects.add(aspect);
            }
        }
        return aspects;
    }

    /**
     * Maps "region-bias-alola" to "alolan" and likewise for galar, hisui and paldea; unknown
     * regions keep their bare name. "standard-mode" is removed, so "blazing_mode=standard" adds no
     * suffix to an id or name.
     */
    private static Set<String> canonicalUiAspects(Set<String> aspects) {
        if (aspects == null || aspects.isEmpty()) {
            return Set.of();
        }
        Set<String> canonical = new LinkedHashSet<>();
        for (String aspect : aspects) {
            if (aspect == null || aspect.isBlank()) {
                continue;
            }
            if (aspect.startsWith("region-bias-")) {
                String region = aspect.substring("region-bias-".length());
                switch (region) {
                    case "alola" -> canonical.add("alolan");
                    case "galar" -> canonical.add("galarian");
                    case "hisui" -> canonical.add("hisuian");
                    case "paldea" -> canonical.add("paldean");
                    default -> canonical.add(region);
                }
                continue;
            }
            canonical.add(aspect);
        }
        canonical.remove("standard-mode");
        return canonical;
    }

    /**
     * Appends every canonical root aspect in order, but only when one of them is male or female.
     */
    private static String rootEntryId(String speciesId, Set<String> canonicalRootAspects) {
        if (canonicalRootAspects.stream().anyMatch(SEX_SUFFIXES::contains)) {
            return speciesId + "_" + String.join("_", canonicalRootAspects);
        }
        return speciesId;
    }

    /**
     * Adds aspect labels to the root name only for male/female roots, mirroring rootEntryId so the
     * id and name stay consistent.
     */
    private static String displayNameForRoot(String rootName, Set<String> canonicalAspects, String fallbackDisplayName) {
        String baseName = coalesce(rootName, fallbackDisplayName);
        if (canonicalAspects.isEmpty() || baseName == null || canonicalAspects.stream().noneMatch(SEX_SUFFIXES::contains)) {
            return baseName;
        }
        return applyAspectLabelsToBaseName(baseName, canonicalAspects);
    }

    /**
     * Without aspects, the form name is used: "pikachu" with name "Alola" gives "pikachu_alola".
     * Returns null when there is neither aspects nor a name.
     */
    private static String formSpeciesId(String baseSpeciesId, JsonObject form) {
        Set<String> canonicalAspects = canonicalUiAspects(formAspects(form));
        if (!canonicalAspects.isEmpty()) {
            return baseSpeciesId + "_" + String.join("_", canonicalAspects);
        }
        String name = getString(form, "name");
        if (name == null || name.isBlank()) {
            return null;
        }
        return normalizeSpeciesId(baseSpeciesId + " " + name);
    }

    /**
     * With aspects, labels are applied to the root name. Otherwise the prettified form name is put
     * in front: "Alola" and "Pikachu" give "Alola Pikachu".
     */
    private static String formDisplayName(String baseDisplayName, JsonObject form) {
        Set<String> canonicalAspects = canonicalUiAspects(formAspects(form));
        if (!canonicalAspects.isEmpty()) {
            return applyAspectLabelsToBaseName(baseDisplayName, canonicalAspects);
        }
        String name = getString(form, "name");
        if (name == null || name.isBlank()) {
            return baseDisplayName;
        }
        return prettyName(name) + " " + baseDisplayName;
    }

    private static String formLabel(String value) {
        return switch (value) {
            case "alolan" -> "Alolan";
            case "galarian" -> "Galarian";
            case "hisuian" -> "Hisuian";
            case "paldean" -> "Paldean";
            default -> prettyName(value);
        };
    }

    /**
     * Region labels go before the name and every other label after it, each group in set order.
     * "Meowth" with {galarian} gives "Galarian Meowth"; "Oinkologne" with {female} gives
     * "Oinkologne Female".
     */
    private static String applyAspectLabelsToBaseName(String speciesName, Set<String> canonicalAspects) {
        List<String> regionPrefixes = new ArrayList<>();
        List<String> trailingLabels = new ArrayList<>();
        for (String aspect : canonicalAspects) {
            String label = formLabel(aspect);
            if (REGIONAL_PREFIXES.contains(label.toLowerCase(Locale.ROOT))) {
                regionPrefixes.add(label);
            } else {
                trailingLabels.add(label);
            }
        }
        String result = speciesName;
        if (!regionPrefixes.isEmpty()) {
            result = String.join(" ", regionPrefixes) + " " + result;
        }
        if (!trailingLabels.isEmpty()) {
            result = result + " " + String.join(" ", trailingLabels);
        }
        return result;
    }

    /**
     * "data/x/species/gen1/pikachu.json" gives "pikachu". Only the last dot is removed.
     */
    private static String pathPart(String path) {
        String fileName = path.substring(path.lastIndexOf('/') + 1);
        int dot = fileName.lastIndexOf('.');
        return dot >= 0 ? fileName.substring(0, dot) : fileName;
    }

    private static void addLine(Collection<String> target, String line) {
        if (line != null && !line.isBlank()) {
            target.add(line);
        }
    }

    private static String prettyKey(String value) {
        return prettyName(value);
    }

    private static String prettyVariant(String value) {
        return prettyName(value);
    }

    /**
     * Recursive rendering. Primitives are prettified, arrays joined with ", ", objects rendered as
     * "Key: value" pairs joined with ", ", and null shown as "?".
     */
    private static String prettyValue(JsonElement element) {
        if (element == null || element.isJsonNull()) {
            return "?";
        }
        if (element.isJsonPrimitive()) {
            return prettyName(element.getAsString());
        }
        if (element.isJsonArray()) {
            List<String> values = new ArrayList<>();
            for (JsonElement item : element.getAsJsonArray()) {
                values.add(prettyValue(item));
            }
            return String.join(", ", values);
        }
        if (element.isJsonObject()) {
            List<String> bits = new ArrayList<>();
            for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet()) {
                bits.add(prettyKey(entry.getKey()) + ": " + prettyValue(entry.getValue()));
            }
            return String.join(", ", bits);
        }
        return element.toString();
    }

    /**
     * Drops a namespace, turns '/', '_' and '-' into spaces, and capitalizes the first letter of
     * each word without lowering the rest. A trailing region word moves to the front. Blank input
     * gives "?"; input that leaves no words is returned as is.
     */
    private static String prettyName(String raw) {
        if (raw == null || raw.isBlank()) {
            return "?";
        }
        String cursor = raw;
        int colon = cursor.indexOf(':');
        if (colon >= 0 && colon + 1 < cursor.length()) {
            cursor = cursor.substring(colon + 1);
        }
        String cleaned = cursor.replace('/', ' ').replace('_', ' ').replace('-', ' ').trim();
        String[] parts = cleaned.split("\\s+");
        List<String> formatted = new ArrayList<>();
        for (String part : parts) {
            if (part.isBlank()) {
                continue;
            }
            formatted.add(Character.toUpperCase(part.charAt(0)) + part.substring(1));
        }
        if (formatted.size() >= 2 && REGIONAL_PREFIXES.contains(formatted.get(formatted.size() - 1).toLowerCase(Locale.ROOT))) {
            formatted.add(0, formatted.remove(formatted.size() - 1));
        }
        return formatted.isEmpty() ? raw : String.join(" ", formatted);
    }

    /**
     * Only names or ids starting with "zygarde" change. Checks run in order: core, complete, 10,
     * 50. For example, id "zygarde_10_percent" gives "Zygarde 10". Otherwise "Percent" and "%" are
     * removed and spaces collapsed.
     */
    private static String normalizeEntryDisplayName(String speciesId, String displayName) {
        if (displayName == null || displayName.isBlank()) {
            return displayName;
        }
        if (speciesId == null || speciesId.isBlank()) {
            return displayName;
        }

        String normalizedId = speciesId.toLowerCase(Locale.ROOT);
        String normalizedName = displayName.toLowerCase(Locale.ROOT);
        if (!normalizedId.startsWith("zygarde") && !normalizedName.startsWith("zygarde")) {
            return displayName;
        }

        if (normalizedId.contains("core") || normalizedName.contains("core")) {
            return "Zygarde Core";
        }
        if (normalizedId.contains("complete") || normalizedName.contains("complete")) {
            return "Zygarde Complete";
        }
        if (normalizedId.contains("10") || normalizedName.contains("10")) {
            return "Zygarde 10";
        }
        if (normalizedId.contains("50") || normalizedName.contains("50")) {
            return "Zygarde 50";
        }

        return displayName.replace("Percent", "").replace("%", "").replaceAll("\\s{2,}", " ").trim();
    }

    /**
     * Entries whose display names normalize equally, such as "Mr. Mime" and "Mr Mime", collapse to
     * one. A later entry replaces the kept one only when its score is strictly higher.
     */
    private static List<SpeciesEntry> dedupeByDisplayName(List<SpeciesEntry> species) {
        Map<String, SpeciesEntry> deduped = new LinkedHashMap<>();
        for (SpeciesEntry entry : species) {
            String key = normalize(entry.displayName());
            SpeciesEntry existing = deduped.get(key);
            if (existing == null || compareSpeciesPriority(entry, existing) > 0) {
                deduped.put(key, entry);
            }
        }
        List<SpeciesEntry> result = new ArrayList<>(deduped.values());
        result.sort(SPECIES_SORT);
        return result;
    }

    /**
     * Each spawn counts ten times an evolution. Two spawns and one evolution score 21, which beats
     * zero spawns and three evolutions at 3.
     */
    private static int compareSpeciesPriority(SpeciesEntry left, SpeciesEntry right) {
        int leftScore = left.spawns().size() * 10 + left.evolutions().size();
        int rightScore = right.spawns().size() * 10 + right.evolutions().size();
        return Integer.compare(leftScore, rightScore);
    }

    /**
     * Null gives an empty string. Everything except ASCII letters and digits is removed after
     * lowercasing.
     */
    private static String normalize(String value) {
        return value == null ? "" : value.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]+", "");
    }

    /**
     * Returns null or blank input unchanged. It drops the namespace, lowercases, and keeps
     * whitespace tokens up to the first one containing '='. Within each token only a-z, 0-9, '_',
     * '-', '/' and '.' survive, and tokens are joined with '_'. Example: "mod:Mr. Mime form=x"
     * gives "mr._mime".
     */
    private static String normalizeSpeciesId(String value) {
        if (value == null || value.isBlank()) {
            return value;
        }

        String cursor = value;
        int namespaceSeparator = cursor.indexOf(':');
        if (namespaceSeparator >= 0 && namespaceSeparator + 1 < cursor.length()) {
            cursor = cursor.substring(namespaceSeparator + 1);
        }

        String lower = cursor.toLowerCase(Locale.ROOT).trim();
        String[] parts = lower.split("\\s+");
        List<String> normalizedParts = new ArrayList<>();
        for (String part : parts) {
            if (part.isBlank()) {
                continue;
            }
            if (part.indexOf('=') >= 0) {
                break;
            }
            StringBuilder builder = new StringBuilder(part.length());
            for (int index = 0; index < part.length(); index++) {
                char current = part.charAt(index);
                if ((current >= 'a' && current <= 'z')
                    || (current >= '0' && current <= '9')
                    || current == '_'
                    || current == '-'
                    || current == '/'
                    || current == '.') {
                    builder.append(current);
                }
            }
            if (!builder.isEmpty()) {
                normalizedParts.add(builder.toString());
            }
        }
        return String.join("_", normalizedParts);
    }

    /**
     * speciesId is the entry id including canonical aspects, while renderSpeciesId is the bare
     * species used for rendering.
     */
    private record ParsedPokemonIdentity(
        String speciesId,
        String displayName,
        String renderSpeciesId,
        Set<String> renderAspects
    ) {
    }

    /**
     * A blank primary also falls back, not only a null one.
     */
    private static String coalesce(String primary, String fallback) {
        return primary != null && !primary.isBlank() ? primary : fallback;
    }

    /**
     * spriteLocation stays null when no sprite scored above zero for this id.
     */
    public record SpeciesEntry(
        String speciesId,
        String displayName,
        String spriteLocation,
        String renderSpeciesId,
        Set<String> renderAspects,
        List<SpawnEntry> spawns,
        List<EvolutionEntry> evolutions
    ) {
    }

    /**
     * method is the prettified evolution "variant", or "?" when that is missing.
     */
    public record EvolutionEntry(
        String targetSpeciesId,
        String targetDisplayName,
        String method,
        List<String> details
    ) {
    }

    /**
     * id is the raw spawn id or file name, and label is its prettified form. level and weight are
     * "?" when missing.
     */
    public record SpawnEntry(
        String id,
        String label,
        String bucket,
        String position,
        String level,
        String weight,
        List<String> conditions,
        List<String> antiConditions
    ) {
    }
}
