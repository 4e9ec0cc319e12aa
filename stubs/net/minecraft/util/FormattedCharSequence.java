// Stand-in for Minecraft's net.minecraft.util.FormattedCharSequence (host, not served): one wrapped line of text.
package net.minecraft.util;

public record FormattedCharSequence(String text) {
    public static final FormattedCharSequence EMPTY = new FormattedCharSequence("");
}
