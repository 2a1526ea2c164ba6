/*
 * Lays out a labelled value row, with the label on the left and one editing widget on the right,
 * and places both again on every render. Exposing the widget through children and narratables lets
 * the list route clicks, keys and narration to it. Subclasses supply the validation and apply
 * logic.
 */
package com.renrevik.nekomusume.client.gui.config;

import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarratableEntry;
import net.minecraft.network.chat.Component;

public abstract class NekomusumeConfigValueEntry extends NekomusumeConfigEntry {
    public static final int LABEL_COLOR = 0xFFE0D6E8;
    public static final int INVALID_COLOR = 0xFFFF6F7D;

    public final Font font;
    public final Component label;
    public final AbstractWidget widget;

    public NekomusumeConfigValueEntry(Font font, Component label, AbstractWidget widget) {
        this.font = font;
        this.label = label;
        this.widget = widget;
    }

    @Override
    public List<? extends GuiEventListener> children() {
        return List.of(widget);
    }

    @Override
    public List<? extends NarratableEntry> narratables() {
        return List.of(widget);
    }

    @Override
    public void render(
            GuiGraphics guiGraphics,
            int index,
            int top,
            int left,
            int width,
            int height,
            int mouseX,
            int mouseY,
            boolean hovering,
            float partialTick
    ) {
        // The row is capped at 520 and centred. The label takes half the row minus 12, up to 220,
        // and the widget fills the rest after a gap of 16. Width 360 gives a 168 label and a 176
        // widget at left + 184. Width 560 gives rowLeft = left + 20, a 220 label and a 284 widget.
        int rowWidth = Math.min(520, width);
        int rowLeft = left + (width - rowWidth) / 2;
        int labelWidth = Math.min(220, rowWidth / 2 - 12);
        int widgetWidth = rowWidth - labelWidth - 16;
        int widgetX = rowLeft + labelWidth + 16;
        int widgetY = top + (height - 20) / 2;

        // 9 is the font's line height
        guiGraphics.drawString(
                font,
                label,
                rowLeft,
                top + (height - 9) / 2,
                isValid() ? LABEL_COLOR : INVALID_COLOR,
                false
        );
        // Positions are set again each frame because the list scrolls its rows, and clicks are
        // tested against the bounds the widget was last given.
        widget.setX(widgetX);
        widget.setY(widgetY);
        widget.setWidth(widgetWidth);
        widget.render(guiGraphics, mouseX, mouseY, partialTick);
    }
}
