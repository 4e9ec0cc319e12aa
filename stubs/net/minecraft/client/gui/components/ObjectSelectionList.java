// Stand-in for Minecraft's net.minecraft.client.gui.components.ObjectSelectionList (host, not served):
// a scrolling list of rows, itemHeight pixels each from the list's top, one of which may be selected.
package net.minecraft.client.gui.components;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public abstract class ObjectSelectionList<E extends ObjectSelectionList.Entry<E>> extends AbstractWidget {
    protected final int itemHeight;
    private final List<E> children = new ArrayList<>();
    private E selected;
    private double scrollAmount;

    public ObjectSelectionList(Minecraft minecraft, int width, int height, int y, int itemHeight) {
        super(0, y, width, height);
        this.itemHeight = itemHeight;
    }

    protected void clearEntries() {
        this.children.clear();
        this.selected = null;
        this.scrollAmount = 0.0d;
    }

    protected int addEntry(E entry) {
        this.children.add(entry);
        return this.children.size() - 1;
    }

    public List<E> children() {
        return this.children;
    }

    public void setSelected(E entry) {
        this.selected = entry;
    }

    public E getSelected() {
        return this.selected;
    }

    protected void centerScrollOn(E entry) {
        this.setScrollAmount(this.children.indexOf(entry) * this.itemHeight + this.itemHeight / 2.0d - this.height / 2.0d);
    }

    protected int getScrollbarPosition() {
        return this.getRight() - 6;
    }

    public int getRowWidth() {
        return 220;
    }

    private void setScrollAmount(double amount) {
        double maxScroll = Math.max(0, this.children.size() * this.itemHeight - this.height);
        this.scrollAmount = Math.max(0.0d, Math.min(maxScroll, amount));
    }

    /**
     * Rows start right at the list's top here, while Minecraft adds a 4-pixel margin (and any
     * header height), so its rows sit at least 4 pixels lower.
     */
    private int rowTop(int index) {
        return this.getY() - (int) this.scrollAmount + index * this.itemHeight;
    }

    /**
     * Minecraft adds 2 more pixels to this left edge.
     */
    private int rowLeft() {
        return this.getX() + this.width / 2 - this.getRowWidth() / 2;
    }

    private E entryAt(double mouseX, double mouseY) {
        if (!this.isMouseOver(mouseX, mouseY) || mouseX < this.rowLeft() || mouseX >= this.rowLeft() + this.getRowWidth()) {
            return null;
        }
        int index = (int) Math.floor((mouseY - this.getY() + this.scrollAmount) / this.itemHeight);
        return index >= 0 && index < this.children.size() ? this.children.get(index) : null;
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        graphics.enableScissor(this.getX(), this.getY(), this.getRight(), this.getBottom());
        E hovered = this.entryAt(mouseX, mouseY);
        for (int index = 0; index < this.children.size(); index++) {
            int top = this.rowTop(index);
            if (top + this.itemHeight > this.getY() && top < this.getBottom()) {
                E entry = this.children.get(index);
                // Passes the full itemHeight as the row height, where Minecraft passes itemHeight
                // minus 4.
                entry.render(graphics, index, top, this.rowLeft(), this.getRowWidth(), this.itemHeight, mouseX, mouseY, entry == hovered, partialTick);
            }
        }
        graphics.disableScissor();
        if (this.children.size() * this.itemHeight > this.height) {
            graphics.fill(this.getScrollbarPosition(), this.getY(), this.getScrollbarPosition() + 6, this.getBottom(), 0xFF000000);
        }
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        E entry = this.entryAt(mouseX, mouseY);
        return entry != null && entry.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        this.setScrollAmount(this.scrollAmount - scrollY * this.itemHeight / 2.0d);
        return true;
    }

    public abstract static class Entry<E extends Entry<E>> {
        public abstract void render(GuiGraphics graphics, int index, int top, int left, int width, int height, int mouseX, int mouseY, boolean hovered, float partialTick);

        public boolean mouseClicked(double mouseX, double mouseY, int button) {
            return false;
        }

        public abstract Component getNarration();
    }
}
