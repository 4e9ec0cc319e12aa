// Stand-in for Cobblemon's com.cobblemon.mod.common.client.gui.PokemonGuiUtilsKt (host mod, not served; a model
// renderer is not rebuilt): prints the model it would draw, "[x,y] model <species> <aspects>", at the pose's origin.
package com.cobblemon.mod.common.client.gui;

import com.cobblemon.mod.common.client.render.models.blockbench.PosableState;
import com.cobblemon.mod.common.entity.PoseType;
import com.cobblemon.mod.common.pokemon.RenderablePokemon;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;

import org.joml.Quaternionf;
import org.joml.Vector3f;

public final class PokemonGuiUtilsKt {
    private PokemonGuiUtilsKt() {
    }

    public static void drawProfilePokemon(
            RenderablePokemon renderablePokemon,
            PoseStack poseStack,
            Quaternionf rotation,
            PoseType poseType,
            PosableState state,
            float partialTicks,
            float scale,
            boolean applyProfileTransform,
            boolean applyBaseScale,
            float r,
            float g,
            float b,
            float a,
            float headYaw,
            float headPitch
    ) {
        Vector3f origin = poseStack.last().transformPosition(new Vector3f());
        Minecraft.getInstance().renderOutput.println("[" + (int) origin.x + "," + (int) origin.y + "] model "
                + renderablePokemon.species().getName() + " " + renderablePokemon.aspects());
    }
}
