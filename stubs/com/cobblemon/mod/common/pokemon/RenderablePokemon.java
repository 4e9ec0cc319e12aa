// Stand-in for Cobblemon's com.cobblemon.mod.common.pokemon.RenderablePokemon (host mod, not served):
// what a model is drawn from, a species with its aspects and held item.
package com.cobblemon.mod.common.pokemon;

import java.util.Set;

import net.minecraft.world.item.ItemStack;

public record RenderablePokemon(Species species, Set<String> aspects, ItemStack heldItem) {
}
