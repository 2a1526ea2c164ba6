// Stand-in for Minecraft's text field: while focused it takes typed characters and Backspace, Delete,
// Left, Right, Home and End; every change must pass the filter and fit maxLength. It draws the visible
// part of its text (or the hint when empty and unfocused), with no cursor.
package net.minecraft.client.gui.components;

import java.util.Objects;
import java.util.function.Predicate;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import org.lwjgl.glfw.GLFW;

public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private int cursorPos;
    private int displayPos;
    private boolean bordered = true;
    private int textColor = 0xFFE0E0E0;
    private int textColorUneditable = 0xFF707070;
    private Component hint;
    private Predicate<String> filter = Objects::nonNull;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public String getValue() {
        return value;
    }

    /** Does nothing when the filter rejects the text; otherwise stores it cut to maxLength. */
    public void setValue(String text) {
        if (filter.test(text)) {
            value = text.length() > maxLength ? text.substring(0, maxLength) : text;
            cursorPos = value.length();
        }
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
        if (value.length() > maxLength) {
            value = value.substring(0, maxLength);
        }
        cursorPos = Math.min(cursorPos, value.length());
    }

    public void setFilter(Predicate<String> filter) {
        this.filter = filter;
    }

    public void setBordered(boolean bordered) {
        this.bordered = bordered;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public void setTextColorUneditable(int textColorUneditable) {
        this.textColorUneditable = textColorUneditable;
    }

    public void setHint(Component hint) {
        this.hint = hint;
    }

    @Override
    public boolean charTyped(char codePoint, int modifiers) {
        if (!canConsumeInput() || codePoint < ' ' || codePoint == 127 || codePoint == '\u00a7') {
            return false;
        }
        insertText(String.valueOf(codePoint));
        return true;
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (!canConsumeInput()) {
            return false;
        }
        // Modifiers are ignored, so Ctrl+Backspace deletes one character, and select-all, copy,
        // cut, paste and Shift selection return false, unlike Minecraft's text field, which
        // handles them.
        switch (keyCode) {
            case GLFW.GLFW_KEY_BACKSPACE -> deleteText(cursorPos - 1, cursorPos);
            case GLFW.GLFW_KEY_DELETE -> deleteText(cursorPos, cursorPos + 1);
            case GLFW.GLFW_KEY_LEFT -> cursorPos = Math.max(0, cursorPos - 1);
            case GLFW.GLFW_KEY_RIGHT -> cursorPos = Math.min(value.length(), cursorPos + 1);
            case GLFW.GLFW_KEY_HOME -> cursorPos = 0;
            case GLFW.GLFW_KEY_END -> cursorPos = value.length();
            default -> {
                return false;
            }
        }
        return true;
    }

    /** Puts the cursor at the clicked character. */
    @Override
    public void onClick(double mouseX, double mouseY) {
        int offset = (int) Math.floor(mouseX) - textLeft();
        cursorPos = displayPos + font.plainSubstrByWidth(value.substring(displayPos), offset).length();
    }

    @Override
    protected void renderWidget(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        // Only text is drawn; when bordered, Minecraft also draws the box's border and background
        // around it.
        int innerWidth = bordered ? width - 8 : width;
        displayPos = Math.min(Math.min(displayPos, cursorPos), value.length());
        while (font.width(value.substring(displayPos, cursorPos)) > innerWidth) {
            displayPos++;
        }
        int textY = bordered ? getY() + (height - 8) / 2 : getY();
        String visible = font.plainSubstrByWidth(value.substring(displayPos), innerWidth);
        if (!visible.isEmpty()) {
            guiGraphics.drawString(font, visible, textLeft(), textY, textColor, true);
        } else if (hint != null && value.isEmpty() && !isFocused()) {
            guiGraphics.drawString(font, hint, textLeft(), textY, textColorUneditable, true);
        }
    }

    private boolean canConsumeInput() {
        // Minecraft's text field also requires the box to be editable, but this stub has no
        // editable state, so only visibility and focus count.
        return visible && isFocused();
    }

    private int textLeft() {
        return bordered ? getX() + 4 : getX();
    }

    private void insertText(String text) {
        int room = maxLength - value.length();
        if (room <= 0) {
            return;
        }
        String inserted = text.length() > room ? text.substring(0, room) : text;
        String next = value.substring(0, cursorPos) + inserted + value.substring(cursorPos);
        if (filter.test(next)) {
            value = next;
            cursorPos += inserted.length();
        }
    }

    private void deleteText(int start, int end) {
        start = Math.max(0, start);
        end = Math.min(value.length(), end);
        if (start >= end) {
            return;
        }
        String next = value.substring(0, start) + value.substring(end);
        if (filter.test(next)) {
            value = next;
            cursorPos = start;
        }
    }
}
