// Stand-in for Minecraft's net.minecraft.client.gui.components.EditBox (host, not served): a one-line text field.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private Component hint;
    private Consumer<String> responder;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height);
        this.font = font;
    }

    public void setHint(Component hint) {
        this.hint = hint;
    }

    public void setResponder(Consumer<String> responder) {
        this.responder = responder;
    }

    public String getValue() {
        return this.value;
    }

    /**
     * Keeps any value whole, unlike Minecraft, which cuts it to the maximum length (32 by default)
     * and can reject it with a filter.
     */
    public void setValue(String value) {
        this.value = value;
        if (this.responder != null) {
            this.responder.accept(value);
        }
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        String shown = this.value.isEmpty() && this.hint != null ? this.hint.getString() : this.value;
        graphics.drawString(this.font, shown, this.getX() + 4, this.getY() + (this.height - 8) / 2, 0xFFE0E0E0, true);
    }
}
