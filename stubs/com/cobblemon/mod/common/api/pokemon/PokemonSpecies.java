// Stand-in for Cobblemon's com.cobblemon.mod.common.api.pokemon.PokemonSpecies (host mod, not served):
// the species registry, which the host fills as Cobblemon would from its data.
package com.cobblemon.mod.common.api.pokemon;

import com.cobblemon.mod.common.pokemon.Species;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class PokemonSpecies {
    private static final Map<String, Species> BY_NAME = new ConcurrentHashMap<>();

    private PokemonSpecies() {
    }

    public static void register(Species species) {
        BY_NAME.put(species.getName().toLowerCase(Locale.ROOT), species);
    }

    public static Species getByName(String name) {
        return BY_NAME.get(name.toLowerCase(Locale.ROOT));
    }
}
