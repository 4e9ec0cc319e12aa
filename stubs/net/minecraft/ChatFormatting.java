// Stand-in for Minecraft's net.minecraft.ChatFormatting (host, not served): the one text style the mod asks for.
package net.minecraft;

public enum ChatFormatting {
    BOLD
}
