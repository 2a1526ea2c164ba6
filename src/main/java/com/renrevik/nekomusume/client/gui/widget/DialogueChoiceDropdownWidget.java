/*
 * Implements a compact dropdown for choosing among dialogue options, each identified by a
 * ResourceLocation id and shown by its label. The owner positions the input box and the highest y
 * the list may reach, feeds choices, then routes clicks, wheel scrolls and arrow-style moves into
 * it and draws it each frame. The list opens above the box, shows up to MAX_VISIBLE_ROWS rows from
 * scrollIndex, and adds a scroll bar when more choices exist. selectedIndex and scrollIndex are
 * kept in range after every change of choices or position, and replacing choices keeps the current
 * selection by id when it is still present.
 */
package com.renrevik.nekomusume.client.gui.widget;

import com.renrevik.nekomusume.client.gui.ThemeColors;
import com.renrevik.nekomusume.client.gui.WidgetRenderer;

import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

/**
 * Compact dialogue-specific option picker.
 */
public final class DialogueChoiceDropdownWidget {
    /**
     * Each dropdown row is this many pixels tall; hit testing in choiceIndexAt divides by the same
     * value.
     */
    public static final int ROW_HEIGHT = 18;
    public static final int MAX_VISIBLE_ROWS = 5;

    private static final int PADDING_X = 10;
    private static final int DROPDOWN_PADDING_Y = 3;

    private final Font font;

    private int x;
    private int y;
    private int width;
    private int height;
    /**
     * Smallest y the opened list may start at; dropdownY clamps to it when there is not enough
     * room above the box.
     */
    private int dropdownTopBoundary;

    private boolean open;
    /**
     * Index into choices, kept between 0 and size - 1, or 0 when the list is empty.
     */
    private int selectedIndex;
    /**
     * Index of the first visible row; clampScroll keeps it between 0 and size minus the number of
     * visible rows.
     */
    private int scrollIndex;
    private Component emptyLabel = Component.empty();
    private List<Choice> choices = List.of();

    public DialogueChoiceDropdownWidget(Font font) {
        this.font = font;
    }

    /**
     * Re-clamps the indices because the allowed scroll range depends on state that may have
     * changed since the last layout.
     */
    public void setPosition(int x, int y, int width, int height, int dropdownTopBoundary) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.dropdownTopBoundary = dropdownTopBoundary;
        this.clampSelectionState();
    }

    public void setEmptyLabel(Component emptyLabel) {
        this.emptyLabel = emptyLabel == null ? Component.empty() : emptyLabel;
    }

    /**
     * Takes a copy of the incoming list so later changes to the caller's list do not affect rows,
     * indices or hit tests.
     */
    public void setChoices(List<Choice> choices) {
        List<Choice> nextChoices = choices == null ? List.of() : List.copyOf(choices);
        // Same ids and label text in the same order count as unchanged: the new list is stored,
        // but the selection and scroll position stay as the user left them.
        if (sameChoices(this.choices, nextChoices)) {
            this.choices = nextChoices;
            this.clampSelectionState();
            return;
        }

        // Remembers the selected id before swapping the list so the same option stays selected if
        // it moved; otherwise the selection falls back to the first choice.
        ResourceLocation previousSelection = this.selectedChoice() == null
                ? null
                : this.selectedChoice().id();
        this.choices = nextChoices;
        this.selectedIndex = this.selectedIndexFor(previousSelection);
        if (this.choices.isEmpty()) {
            this.open = false;
        }
        this.clampSelectionState();
        this.keepSelectedVisible();
    }

    public void close() {
        this.open = false;
    }

    /**
     * Also clamps the stored indices as a side effect, so the result is always a valid element or
     * null for an empty list.
     */
    public Choice selectedChoice() {
        if (this.choices.isEmpty()) {
            return null;
        }
        this.clampSelectionState();
        return this.choices.get(this.selectedIndex);
    }

    /**
     * Opens the list and steps the selection without wrapping: from index 0 a delta of -1 stays at
     * 0, then scrolls so the selection is on screen.
     */
    public void moveSelection(int delta) {
        if (this.choices.isEmpty()) {
            return;
        }
        this.open = true;
        this.selectedIndex = clamp(this.selectedIndex + delta, 0, this.choices.size() - 1);
        this.keepSelectedVisible();
    }

    /**
     * Returns the choice picked by this click, or null when nothing new was picked; the caller
     * still uses consumesClick to decide whether the click belongs to this widget.
     */
    public Choice mouseClicked(int mouseX, int mouseY) {
        if (this.isHovered(mouseX, mouseY)) {
            // Toggles the list, but it can only open when there are choices to show.
            this.open = !this.open && !this.choices.isEmpty();
            return null;
        }

        // The box is tested first, so if a clamped list overlaps the box, clicks in the overlap
        // toggle rather than select.
        if (this.open && this.isDropdownHovered(mouseX, mouseY)) {
            int index = this.choiceIndexAt(mouseY);
            if (index >= 0 && index < this.choices.size()) {
                this.selectedIndex = index;
                this.keepSelectedVisible();
                this.open = false;
                return this.choices.get(index);
            }
            // A click on the list's top or bottom padding outside any row keeps it open and picks
            // nothing.
            return null;
        }

        // Any click outside both the box and the open list closes it.
        this.open = false;
        return null;
    }

    public boolean mouseScrolled(int mouseX, int mouseY, double delta) {
        if (!this.open || !this.isDropdownHovered(mouseX, mouseY)) {
            return false;
        }
        // Only the wheel direction counts, one row per event: a positive delta scrolls up, a
        // negative one scrolls down.
        this.scrollIndex = clampScroll(this.scrollIndex - (int) Math.signum(delta));
        return true;
    }

    public boolean consumesClick(int mouseX, int mouseY) {
        return this.isHovered(mouseX, mouseY) || (this.open && this.isDropdownHovered(mouseX, mouseY));
    }

    public boolean isHovered(int mouseX, int mouseY) {
        return mouseX >= this.x && mouseX <= this.x + this.width
                && mouseY >= this.y && mouseY <= this.y + this.height;
    }

    /**
     * Tests the list's area whether or not it is open; callers combine it with the open flag.
     */
    public boolean isDropdownHovered(int mouseX, int mouseY) {
        int visibleRows = this.visibleRows();
        if (visibleRows <= 0) {
            return false;
        }
        int dropdownY = this.dropdownY();
        return mouseX >= this.x && mouseX <= this.x + this.width
                && mouseY >= dropdownY && mouseY <= dropdownY + this.dropdownHeight(visibleRows);
    }

    public void render(GuiGraphics guiGraphics, WidgetRenderer renderer, int mouseX, int mouseY) {
        renderer.drawInputBox(this.x, this.y, this.width, this.height);
        // Clamped before drawing so the label shown matches a valid selection even after choices
        // changed without a layout pass.
        this.clampSelectionState();
        this.renderSelectedLabel(guiGraphics);

        if (this.open && !this.choices.isEmpty()) {
            this.renderDropdown(guiGraphics, mouseX, mouseY);
        }
    }

    private void renderSelectedLabel(GuiGraphics guiGraphics) {
        Choice selected = this.selectedChoice();
        Component label = selected == null ? this.emptyLabel : selected.label();
        int textY = this.y + (this.height - this.font.lineHeight) / 2 + 1;
        // Reserves room on the right for the open or closed arrow, so long labels are cut short
        // instead of running under it.
        int textWidth = Math.max(1, this.width - PADDING_X * 2 - 12);
        guiGraphics.drawString(this.font, this.font.plainSubstrByWidth(label.getString(), textWidth),
                this.x + PADDING_X, textY, selected == null ? ThemeColors.TEXT_ON_DARK_WIDGET_MUTED : ThemeColors.TEXT_ON_DARK_WIDGET, false);
        guiGraphics.drawString(this.font, this.open ? "^" : "v", this.x + this.width - PADDING_X - this.font.width("v"),
                textY, ThemeColors.TEXT_ON_DARK_WIDGET_MUTED, false);
    }

    private void renderDropdown(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        int visibleRows = this.visibleRows();
        int dropdownY = this.dropdownY();
        int dropdownHeight = this.dropdownHeight(visibleRows);
        // Draws a shadow offset by 3 pixels, then the body, a light top edge and a dark bottom
        // edge.
        guiGraphics.fill(this.x + 3, dropdownY + 3, this.x + this.width + 3, dropdownY + dropdownHeight + 3, ThemeColors.SHADOW_DARK);
        guiGraphics.fill(this.x, dropdownY, this.x + this.width, dropdownY + dropdownHeight, ThemeColors.WIDGET_DARK_FILL);
        guiGraphics.fill(this.x, dropdownY, this.x + this.width, dropdownY + 1, ThemeColors.INSET_LIGHT);
        guiGraphics.fill(this.x, dropdownY + dropdownHeight - 1, this.x + this.width, dropdownY + dropdownHeight, ThemeColors.INSET_DARK);

        // Clamps locally so the rows drawn stay in range even if the stored scroll index is out of
        // date.
        int first = this.clampScroll(this.scrollIndex);
        for (int row = 0; row < visibleRows; row++) {
            int index = first + row;
            if (index >= this.choices.size()) {
                break;
            }
            renderChoiceRow(guiGraphics, mouseX, mouseY, dropdownY, row, index);
        }
        renderScrollBar(guiGraphics, visibleRows, dropdownY, dropdownHeight);
    }

    private void renderChoiceRow(GuiGraphics guiGraphics, int mouseX, int mouseY, int dropdownY, int row, int index) {
        int rowY = dropdownY + DROPDOWN_PADDING_Y + row * ROW_HEIGHT;
        boolean hovered = mouseX >= this.x && mouseX <= this.x + this.width
                && mouseY >= rowY && mouseY <= rowY + ROW_HEIGHT;
        // Highlights both the selected row and the row under the mouse with a translucent white
        // fill.
        if (index == this.selectedIndex || hovered) {
            guiGraphics.fill(this.x + 4, rowY, this.x + this.width - 4, rowY + ROW_HEIGHT, 0x22FFFFFF);
        }
        guiGraphics.drawString(this.font,
                this.font.plainSubstrByWidth(this.choices.get(index).label().getString(), this.width - PADDING_X * 2 - 8),
                this.x + PADDING_X, rowY + 4, ThemeColors.TEXT_ON_DARK_WIDGET, false);
    }

    private void renderScrollBar(GuiGraphics guiGraphics, int visibleRows, int dropdownY, int dropdownHeight) {
        // No scroll bar is needed when every choice fits in the visible rows.
        if (this.choices.size() <= visibleRows) {
            return;
        }
        int trackX = this.x + this.width - 7;
        int trackY = dropdownY + DROPDOWN_PADDING_Y + 1;
        int trackHeight = dropdownHeight - DROPDOWN_PADDING_Y * 2 - 2;
        int maxScroll = Math.max(1, this.choices.size() - visibleRows);
        int thumbHeight = Math.max(12, trackHeight * visibleRows / this.choices.size());
        // With 8 choices and 5 rows the list is 96 high, the track 88, the thumb max(12, 88 * 5 /
        // 8) = 55, and at scroll 3 of 3 the thumb sits 33 below trackY, flush with the bottom.
        int thumbY = trackY + (trackHeight - thumbHeight) * this.scrollIndex / maxScroll;
        guiGraphics.fill(trackX, trackY, trackX + 3, trackY + trackHeight, 0x8FC88178);
        guiGraphics.fill(trackX - 1, thumbY, trackX + 4, thumbY + thumbHeight, 0xFFDFA69A);
    }

    private int choiceIndexAt(int mouseY) {
        // Row 2 covers mouseY from dropdownY + 39 to 56; Java division truncates toward zero, so
        // the 3 pixels of top padding also map to row 0, while the bottom padding gives row 5 and
        // returns -1.
        int row = (mouseY - this.dropdownY() - DROPDOWN_PADDING_Y) / ROW_HEIGHT;
        if (row < 0 || row >= this.visibleRows()) {
            return -1;
        }
        return this.clampScroll(this.scrollIndex) + row;
    }

    /**
     * An empty list resets both indices to 0 so later additions start from the top.
     */
    private void clampSelectionState() {
        if (this.choices.isEmpty()) {
            this.selectedIndex = 0;
            this.scrollIndex = 0;
            return;
        }
        this.selectedIndex = clamp(this.selectedIndex, 0, this.choices.size() - 1);
        this.scrollIndex = clampScroll(this.scrollIndex);
    }

    /**
     * Scrolls by the least amount that brings the selection into view: moving above the window
     * pins it to the top row, moving below pins it to the bottom row.
     */
    private void keepSelectedVisible() {
        int visibleRows = Math.max(1, this.visibleRows());
        if (this.selectedIndex < this.scrollIndex) {
            this.scrollIndex = this.selectedIndex;
        } else if (this.selectedIndex >= this.scrollIndex + visibleRows) {
            this.scrollIndex = this.selectedIndex - visibleRows + 1;
        }
        this.scrollIndex = clampScroll(this.scrollIndex);
    }

    /**
     * Returns 0 when there was no previous selection or its id is gone.
     */
    private int selectedIndexFor(ResourceLocation previousSelection) {
        if (previousSelection != null) {
            for (int i = 0; i < this.choices.size(); i++) {
                if (this.choices.get(i).id().equals(previousSelection)) {
                    return i;
                }
            }
        }
        return 0;
    }

    /**
     * Labels are compared by their plain string, so a label that changes only in style counts as
     * the same choice.
     */
    private boolean sameChoices(List<Choice> currentChoices, List<Choice> nextChoices) {
        if (currentChoices.size() != nextChoices.size()) {
            return false;
        }
        for (int i = 0; i < currentChoices.size(); i++) {
            Choice current = currentChoices.get(i);
            Choice next = nextChoices.get(i);
            if (!current.id().equals(next.id()) || !current.label().getString().equals(next.label().getString())) {
                return false;
            }
        }
        return true;
    }

    private int visibleRows() {
        return Math.min(MAX_VISIBLE_ROWS, this.choices.size());
    }

    private int dropdownHeight(int visibleRows) {
        return visibleRows * ROW_HEIGHT + DROPDOWN_PADDING_Y * 2;
    }

    private int dropdownY() {
        // Places the list above the box with a 4 pixel gap: for y = 200 and 5 rows, 200 - 96 - 4 =
        // 100, unless dropdownTopBoundary is larger.
        return Math.max(this.dropdownTopBoundary, this.y - this.dropdownHeight(this.visibleRows()) - 4);
    }

    private int clampScroll(int value) {
        // For an empty list the upper bound is max(0, 0 - 1) = 0, so the scroll index is always 0.
        return clamp(value, 0, Math.max(0, this.choices.size() - Math.max(1, this.visibleRows())));
    }

    private int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(value, max));
    }

    /**
     * A null id is rejected when the choice is created, and a null label falls back to the id's
     * string form, so id() and label() never return null.
     */
    public record Choice(ResourceLocation id, Component label) {
        public Choice {
            if (id == null) {
                throw new IllegalArgumentException("Dialogue choice id cannot be null.");
            }
            label = label == null ? Component.literal(id.toString()) : label;
        }
    }
}
