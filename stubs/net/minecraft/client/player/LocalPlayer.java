// Stand-in for Minecraft's net.minecraft.client.player.LocalPlayer (host, not served): the player in the world.
package net.minecraft.client.player;

public class LocalPlayer {
}
