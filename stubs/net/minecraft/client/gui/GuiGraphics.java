// Stand-in for Minecraft's net.minecraft.client.gui.GuiGraphics (host, not served). No pixels: each string drawn
// inside the scissor area is printed to the game's renderOutput as "[x,y] text", so a frame reads as text.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

public class GuiGraphics {
    private final Minecraft minecraft;
    private final PoseStack pose = new PoseStack();
    private int[] scissor;

    public GuiGraphics(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public PoseStack pose() {
        return this.pose;
    }

    // Filled rectangles have no text to show
    public void fill(int x1, int y1, int x2, int y2, int color) {
    }

    public void enableScissor(int x1, int y1, int x2, int y2) {
        this.scissor = new int[] {x1, y1, x2, y2};
    }

    public void disableScissor() {
        this.scissor = null;
    }

    public void drawString(Font font, Component text, int x, int y, int color, boolean dropShadow) {
        this.drawString(font, text.getString(), x, y, color, dropShadow);
    }

    public void drawString(Font font, FormattedCharSequence text, int x, int y, int color, boolean dropShadow) {
        this.drawString(font, text.text(), x, y, color, dropShadow);
    }

    public void drawString(Font font, String text, int x, int y, int color, boolean dropShadow) {
        if (text.isEmpty() || this.scissor != null && (x < this.scissor[0] || y < this.scissor[1] || x >= this.scissor[2] || y >= this.scissor[3])) {
            return;
        }
        this.minecraft.renderOutput.println("[" + x + "," + y + "] " + text);
    }
}
