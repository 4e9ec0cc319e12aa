// Stand-in for Minecraft's client, net.minecraft.client.Minecraft (host, not served): the one game instance,
// its player, its open screen, its font and where a frame is drawn; here a frame is text, printed to renderOutput.
package net.minecraft.client;

import java.io.PrintStream;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();
    private static final int GUI_WIDTH = 960;
    private static final int GUI_HEIGHT = 540;

    public LocalPlayer player;
    public Screen screen;
    public final Font font = new Font();
    public PrintStream renderOutput = System.out;

    public static Minecraft getInstance() {
        return INSTANCE;
    }

    public void setScreen(Screen screen) {
        this.screen = screen;
        if (screen != null) {
            screen.init(this, GUI_WIDTH, GUI_HEIGHT);
        }
    }
}
