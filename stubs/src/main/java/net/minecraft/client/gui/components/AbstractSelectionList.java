// Stand-in for Minecraft's scrolling list: rows of itemHeight from its top (4 px inset, minus the
// scroll amount), each drawn as entry.render(..., left = getRowLeft(), width = getRowWidth(),
// height = itemHeight - 4, ...); a click goes to the row under the mouse, which then gets focus; keys
// and characters go to the focused row; the wheel scrolls half a row per step.
package net.minecraft.client.gui.components;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.events.ContainerEventHandler;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.network.chat.Component;

public abstract class AbstractSelectionList<E extends AbstractSelectionList.Entry<E>> extends AbstractWidget
        implements ContainerEventHandler {
    protected final Minecraft minecraft;
    protected final int itemHeight;
    /** Kept for the callers that set it; rows are always laid out from the top here. */
    protected boolean centerListVertically = true;
    private final List<E> children = new ArrayList<>();
    private double scrollAmount;
    private GuiEventListener focused;

    public AbstractSelectionList(Minecraft minecraft, int width, int height, int y, int itemHeight) {
        super(0, y, width, height, Component.empty());
        this.minecraft = minecraft;
        this.itemHeight = itemHeight;
    }

    protected int addEntry(E entry) {
        children.add(entry);
        return children.size() - 1;
    }

    @Override
    public final List<E> children() {
        return children;
    }

    public int getRowWidth() {
        return 220;
    }

    public int getRowLeft() {
        return getX() + width / 2 - getRowWidth() / 2 + 2;
    }

    protected int getScrollbarPosition() {
        return getX() + width / 2 + 124;
    }

    protected int getRowTop(int index) {
        return getY() + 4 - (int) scrollAmount + index * itemHeight;
    }

    public void setScrollAmount(double scrollAmount) {
        int maxScroll = Math.max(0, children.size() * itemHeight - (height - 4));
        this.scrollAmount = Math.max(0, Math.min(scrollAmount, maxScroll));
    }

    protected E getEntryAtPosition(double mouseX, double mouseY) {
        int center = getX() + width / 2;
        int halfRow = getRowWidth() / 2;
        int offset = (int) Math.floor(mouseY - getY()) + (int) scrollAmount - 4;
        int index = offset / itemHeight;
        boolean inRow = mouseX < getScrollbarPosition() && mouseX >= center - halfRow && mouseX <= center + halfRow;
        return inRow && offset >= 0 && index < children.size() ? children.get(index) : null;
    }

    @Override
    protected void renderWidget(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        // Only the rows are drawn, with no list background, selection outline or scrollbar, all of
        // which Minecraft's list draws.
        E hovered = isMouseOver(mouseX, mouseY) ? getEntryAtPosition(mouseX, mouseY) : null;
        int left = getRowLeft();
        int rowWidth = getRowWidth();
        guiGraphics.enableScissor(getX(), getY(), getX() + width, getY() + height);
        for (int index = 0; index < children.size(); index++) {
            int top = getRowTop(index);
            if (top + itemHeight >= getY() && top <= getY() + height) {
                E entry = children.get(index);
                entry.render(guiGraphics, index, top, left, rowWidth, itemHeight - 4, mouseX, mouseY, entry == hovered, partialTick);
            }
        }
        guiGraphics.disableScissor();
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // A click in the scrollbar column finds no row and returns false, unlike Minecraft, where
        // dragging the scrollbar with the left button scrolls the list.
        if (!isMouseOver(mouseX, mouseY)) {
            return false;
        }
        E entry = getEntryAtPosition(mouseX, mouseY);
        if (entry != null && entry.mouseClicked(mouseX, mouseY, button)) {
            setFocused(entry);
            return true;
        }
        return false;
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        setScrollAmount(scrollAmount - scrollY * itemHeight / 2.0);
        return true;
    }

    @Override
    public GuiEventListener getFocused() {
        return focused;
    }

    @Override
    public void setFocused(GuiEventListener listener) {
        focused = ContainerEventHandler.moveFocus(focused, listener);
    }

    @Override
    public void setFocused(boolean focused) {
        super.setFocused(focused);
        if (!focused) {
            setFocused((GuiEventListener) null);
        }
    }

    public abstract static class Entry<E extends Entry<E>> implements GuiEventListener {
        public abstract void render(GuiGraphics guiGraphics, int index, int top, int left, int width, int height,
                int mouseX, int mouseY, boolean hovering, float partialTick);
    }
}
