// Stand-in for Minecraft's container of GUI listeners: a click goes to the first child that takes it,
// which then gets focus; keys and typed characters go to the focused child; scrolling to the child under
// the mouse. Losing focus also clears the focus inside.
package net.minecraft.client.gui.components.events;

import java.util.List;

public interface ContainerEventHandler extends GuiEventListener {
    List<? extends GuiEventListener> children();

    GuiEventListener getFocused();

    void setFocused(GuiEventListener focused);

    /** Unfocuses the old listener and focuses the new one; returns the new one. */
    static GuiEventListener moveFocus(GuiEventListener old, GuiEventListener listener) {
        if (old != null && old != listener) {
            old.setFocused(false);
        }
        if (listener != null) {
            listener.setFocused(true);
        }
        return listener;
    }

    @Override
    default boolean mouseClicked(double mouseX, double mouseY, int button) {
        for (GuiEventListener child : children()) {
            if (child.mouseClicked(mouseX, mouseY, button)) {
                setFocused(child);
                return true;
            }
        }
        return false;
    }

    @Override
    default boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        for (GuiEventListener child : children()) {
            if (child.isMouseOver(mouseX, mouseY) && child.mouseScrolled(mouseX, mouseY, scrollX, scrollY)) {
                return true;
            }
        }
        return false;
    }

    @Override
    default boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        GuiEventListener focused = getFocused();
        return focused != null && focused.keyPressed(keyCode, scanCode, modifiers);
    }

    @Override
    default boolean charTyped(char codePoint, int modifiers) {
        GuiEventListener focused = getFocused();
        return focused != null && focused.charTyped(codePoint, modifiers);
    }

    @Override
    default void setFocused(boolean focused) {
        if (!focused) {
            setFocused((GuiEventListener) null);
        }
    }

    @Override
    default boolean isFocused() {
        return getFocused() != null;
    }
}
