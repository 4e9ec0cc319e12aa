// Stand-in for Cobblemon's com.cobblemon.mod.common.pokemon.Species (host mod, not served): a registered species.
package com.cobblemon.mod.common.pokemon;

public class Species {
    private final String name;

    public Species(String name) {
        this.name = name;
    }

    public String getName() {
        return this.name;
    }
}
