// Stand-in for Minecraft's net.minecraft.client.gui.screens.Screen (host, not served): a full-window menu that
// holds widgets, draws them and hands each mouse event to the widget under the mouse.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.network.chat.Component;

public abstract class Screen {
    protected Minecraft minecraft;
    protected Font font;
    public int width;
    public int height;
    private final List<AbstractWidget> children = new ArrayList<>();

    protected Screen(Component title) {
    }

    // The game calls this when the screen opens, with the window's GUI size
    public final void init(Minecraft minecraft, int width, int height) {
        this.minecraft = minecraft;
        this.font = minecraft.font;
        this.width = width;
        this.height = height;
        this.children.clear();
        this.init();
    }

    protected void init() {
    }

    public void tick() {
    }

    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        for (AbstractWidget widget : this.children) {
            widget.render(graphics, mouseX, mouseY, partialTick);
        }
    }

    /**
     * Only the first widget under the mouse gets the click here, while Minecraft offers it to each
     * child in turn, under the mouse or not, until one returns true, then focuses that one.
     */
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        AbstractWidget widget = this.widgetAt(mouseX, mouseY);
        return widget != null && widget.mouseClicked(mouseX, mouseY, button);
    }

    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        AbstractWidget widget = this.widgetAt(mouseX, mouseY);
        return widget != null && widget.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    protected <T extends AbstractWidget> T addRenderableWidget(T widget) {
        this.children.add(widget);
        return widget;
    }

    public List<AbstractWidget> children() {
        return this.children;
    }

    private AbstractWidget widgetAt(double mouseX, double mouseY) {
        for (AbstractWidget widget : this.children) {
            if (widget.isMouseOver(mouseX, mouseY)) {
                return widget;
            }
        }
        return null;
    }
}
