/*
 * Draws a selectable label chip whose frame is taken from one of two regions of the widget
 * texture, normal or active. The owner sets the label and active state, then positions the chip;
 * render stretches the chosen texture region over the chip's bounds and centres the label.
 * isHovered gives the chip's hit area for the owner's click handling.
 */
package com.renrevik.nekomusume.client.gui.widget;

import com.renrevik.nekomusume.client.gui.ThemeColors;
import com.renrevik.nekomusume.client.gui.WidgetRenderer;
import com.renrevik.nekomusume.client.gui.WidgetTextures;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public class ChipWidget {
    private final Font font;

    private int x;
    private int y;
    private int width;
    /**
     * Starts at the normal texture height; it is only recomputed in setPosition.
     */
    private int height = WidgetTextures.CHIP_NORMAL_HEIGHT;
    private Component label;
    private boolean active;

    public ChipWidget(Font font) {
        this.font = font;
    }

    /**
     * Height follows the active flag as it stands now, so call setActive before setPosition;
     * setActive alone leaves the old height until the next setPosition.
     */
    public void setPosition(int x, int y, int width) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = active ? WidgetTextures.CHIP_ACTIVE_HEIGHT : WidgetTextures.CHIP_NORMAL_HEIGHT;
    }

    public void setLabel(Component label) {
        this.label = label;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void render(GuiGraphics guiGraphics, WidgetRenderer renderer) {
        // Picks the texture source rectangle for the current state; WidgetRenderer stretches it to
        // the chip's width and height.
        int sourceX = this.active ? WidgetTextures.CHIP_ACTIVE_U : WidgetTextures.CHIP_NORMAL_U;
        int sourceY = this.active ? WidgetTextures.CHIP_ACTIVE_V : WidgetTextures.CHIP_NORMAL_V;
        int sourceWidth = this.active ? WidgetTextures.CHIP_ACTIVE_WIDTH : WidgetTextures.CHIP_NORMAL_WIDTH;
        int sourceHeight = this.active ? WidgetTextures.CHIP_ACTIVE_HEIGHT : WidgetTextures.CHIP_NORMAL_HEIGHT;
        renderer.drawChipFrame(this.x, this.y, this.width, this.height, sourceX, sourceY, sourceWidth, sourceHeight);

        int textColor = this.active ? ThemeColors.CHIP_ACTIVE_TEXT : ThemeColors.TEXT_ON_DARK_WIDGET;
        // Centres the text horizontally on the chip's middle and vertically within its height,
        // nudged down one pixel.
        guiGraphics.drawCenteredString(this.font, this.label, this.x + this.width / 2, this.y + (this.height - this.font.lineHeight) / 2 + 1, textColor);
    }

    /**
     * Edges are inclusive on all four sides, so the hit area is one pixel wider and taller than
     * width by height.
     */
    public boolean isHovered(int mouseX, int mouseY) {
        return mouseX >= this.x && mouseX <= this.x + this.width && mouseY >= this.y && mouseY <= this.y + this.height;
    }
}
