// Stand-in for Minecraft's net.minecraft.network.chat.Component (host, not served): a piece of text for the screen.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

public final class Component {
    private final String text;

    private Component(String text) {
        this.text = text;
    }

    public static Component literal(String text) {
        return new Component(text);
    }

    public static Component empty() {
        return new Component("");
    }

    // Styles only change how the text looks, and this stand-in draws no glyphs
    public Component withStyle(ChatFormatting format) {
        return this;
    }

    public String getString() {
        return this.text;
    }
}
