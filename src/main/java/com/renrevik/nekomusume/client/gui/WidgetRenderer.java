/*
 * Draws the companion panel's widgets from one square sprite sheet through a wrapped GuiGraphics.
 * Each draw method takes sprite coordinates from WidgetTextures and colors from ThemeColors, then
 * hands the work to one of three scaling helpers. blitThreeSliceH keeps fixed left and right caps
 * and stretches the middle, blitNineSlice keeps the corners and stretches the edges and center,
 * and drawChipFrame tiles the middle instead of stretching it. Plain fills add shadows, bevels,
 * underlines and highlights, so the order of calls decides what overlaps what.
 */
package com.renrevik.nekomusume.client.gui;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public final class WidgetRenderer {
    private final GuiGraphics guiGraphics;
    private final ResourceLocation widgetTexture;
    /**
     * Used as both the width and the height of the sheet in every blit, so the sheet must be
     * square.
     */
    private final int textureSize;

    public WidgetRenderer(GuiGraphics guiGraphics, ResourceLocation widgetTexture, int textureSize) {
        this.guiGraphics = guiGraphics;
        this.widgetTexture = widgetTexture;
        this.textureSize = textureSize;
    }

    /**
     * The dark layer sits 8 right and 10 down, and the light one 3 right and 4 down; drawing the
     * box afterwards leaves only their lower-right edges showing.
     */
    public void drawShadow(int x, int y, int width, int height) {
        guiGraphics.fill(x + 8, y + 10, x + width + 8, y + height + 10, ThemeColors.SHADOW_DARK);
        guiGraphics.fill(x + 3, y + 4, x + width + 3, y + height + 4, ThemeColors.SHADOW_LIGHT);
    }

    public void drawInsetBox(int x, int y, int width, int height) {
        // The fill is inset 8 on each side and the bevel strips stop 14 from their ends, light on
        // top and left, dark on bottom and right; a 100 by 60 box gets an 84 by 44 fill and
        // 72-long top and bottom strips.
        guiGraphics.fill(x + 8, y + 8, x + width - 8, y + height - 8, ThemeColors.INSET_FILL);
        guiGraphics.fill(x + 14, y + 4, x + width - 14, y + 6, ThemeColors.INSET_LIGHT);
        guiGraphics.fill(x + 14, y + height - 6, x + width - 14, y + height - 4, ThemeColors.INSET_DARK);
        guiGraphics.fill(x + 4, y + 14, x + 6, y + height - 14, ThemeColors.INSET_LIGHT);
        guiGraphics.fill(x + width - 6, y + 14, x + width - 4, y + height - 14, ThemeColors.INSET_DARK);

        // 左上角与右下角的小装饰。
        guiGraphics.fill(x + 8, y + 8, x + 12, y + 12, ThemeColors.INSET_CORNER_ACCENT);
        guiGraphics.fill(x + width - 12, y + height - 12, x + width - 8, y + height - 8, ThemeColors.INSET_CORNER_ACCENT);
    }

    public void drawSectionTitle(Font font, int x, int y, Component title) {
        guiGraphics.drawString(font, title, x, y, ThemeColors.TEXT_DARK, false);
        // The underline is the text width plus 10, clamped to 34..72: a 40-wide title gets 50, a
        // 10-wide one 34 and a 100-wide one 72.
        int underlineWidth = Math.max(34, Math.min(72, font.width(title) + 10));
        guiGraphics.fill(x, y + 12, x + underlineWidth, y + 14, ThemeColors.TITLE_UNDERLINE);
        // A one-pixel lighter line, 8 shorter, sits just under the two-pixel main line.
        guiGraphics.fill(x, y + 14, x + underlineWidth - 8, y + 15, ThemeColors.TITLE_UNDERLINE_LIGHT);
    }

    public void drawChip(int x, int y, int width, Component label, boolean active, Font font) {
        int sourceX = active ? WidgetTextures.CHIP_ACTIVE_U : WidgetTextures.CHIP_NORMAL_U;
        int sourceY = active ? WidgetTextures.CHIP_ACTIVE_V : WidgetTextures.CHIP_NORMAL_V;
        int sourceWidth = active ? WidgetTextures.CHIP_ACTIVE_WIDTH : WidgetTextures.CHIP_NORMAL_WIDTH;
        // The drawn height is the sprite's own height, 22 in both states; only the width follows
        // the caller.
        int sourceHeight = active ? WidgetTextures.CHIP_ACTIVE_HEIGHT : WidgetTextures.CHIP_NORMAL_HEIGHT;
        drawChipFrame(x, y, width, sourceHeight, sourceX, sourceY, sourceWidth, sourceHeight);
        int textColor = active ? ThemeColors.CHIP_ACTIVE_TEXT : ThemeColors.TEXT_ON_DARK_WIDGET;
        guiGraphics.drawCenteredString(font, label, x + width / 2, y + 8, textColor);
    }

    public void drawMeter(int x, int y, int width, int color, float progress) {
        blitThreeSliceH(x, y, width, WidgetTextures.METER_HEIGHT, WidgetTextures.METER_U, WidgetTextures.METER_V, WidgetTextures.METER_WIDTH, WidgetTextures.METER_HEIGHT, 2, 2);
        // Progress is truncated to whole pixels with a floor of 2, and the fill starts at x + 2,
        // so progress 0 shows no fill, while width 100 at 0.5 fills from x + 2 to x + 50.
        int fillWidth = Math.max(2, (int) (width * progress));
        guiGraphics.fill(x + 2, y + 1, x + fillWidth, y + 4, color);
        // A two-pixel highlight marks the right end of the fill and stands one row taller than it.
        guiGraphics.fill(x + fillWidth, y, x + fillWidth + 2, y + 4, ThemeColors.METER_HIGHLIGHT);
    }

    public void drawBubble(int x, int y, int width, int height, boolean fromPlayer) {
        if (fromPlayer) {
            // Both bubble sprites use an 8-pixel border, so a bubble thinner than 16 in either
            // direction gets the whole sprite squeezed in instead of sliced.
            blitNineSlice(x, y, width, height, WidgetTextures.PLAYER_BUBBLE_U, WidgetTextures.PLAYER_BUBBLE_V, WidgetTextures.PLAYER_BUBBLE_WIDTH, WidgetTextures.PLAYER_BUBBLE_HEIGHT, WidgetTextures.BUBBLE_BORDER);
        } else {
            blitNineSlice(x, y, width, height, WidgetTextures.NPC_BUBBLE_U, WidgetTextures.NPC_BUBBLE_V, WidgetTextures.NPC_BUBBLE_WIDTH, WidgetTextures.NPC_BUBBLE_HEIGHT, WidgetTextures.BUBBLE_BORDER);
        }
    }

    public void drawInputBox(int x, int y, int width, int height) {
        // Height is stretched from the 35-pixel sprite; only the horizontal caps of 6 keep their
        // size.
        blitThreeSliceH(x, y, width, height, WidgetTextures.INPUT_U, WidgetTextures.INPUT_V, WidgetTextures.INPUT_WIDTH, WidgetTextures.INPUT_HEIGHT, WidgetTextures.INPUT_BORDER, WidgetTextures.INPUT_BORDER);
    }

    public void drawSendButton(int x, int y, int width, int height, boolean hovering) {
        blitThreeSliceH(x, y, width, height, WidgetTextures.SEND_U, WidgetTextures.SEND_V, WidgetTextures.SEND_WIDTH, WidgetTextures.SEND_HEIGHT, WidgetTextures.BUTTON_BORDER, WidgetTextures.BUTTON_BORDER);
        if (hovering) {
            // The hover wash is a faint white fill inset 5, matching the button's 5-pixel caps.
            guiGraphics.fill(x + 5, y + 5, x + width - 5, y + height - 5, ThemeColors.SEND_BUTTON_HOVER);
        }
    }

    public void drawScrollBar(int trackX, int trackY, int trackHeight, int thumbY, int thumbHeight) {
        // 滚动槽 12x96：两端 2px 作为端帽，中段 8px 可拉伸。
        blitThreeSliceH(trackX + 3, trackY, 5, trackHeight, WidgetTextures.SCROLL_TRACK_U, WidgetTextures.SCROLL_TRACK_V, WidgetTextures.SCROLL_TRACK_WIDTH, WidgetTextures.SCROLL_TRACK_HEIGHT, 2, 2);
        // 滑块 18x96：端帽 3px，中段 12px。
        blitThreeSliceH(trackX + 1, thumbY, 9, thumbHeight, WidgetTextures.SCROLL_THUMB_U, WidgetTextures.SCROLL_THUMB_V, WidgetTextures.SCROLL_THUMB_WIDTH, WidgetTextures.SCROLL_THUMB_HEIGHT, 3, 3);
        // A one-pixel white sheen one row below the thumb's top spans the track's 5-pixel width.
        guiGraphics.fill(trackX + 3, thumbY + 1, trackX + 8, thumbY + 2, 0x44FFFFFF);
    }

    public void drawDarkWidgetRail(int x, int y, int width, int height) {
        // 深色控件轨道：源图 176x24，左右各 8px 端帽。
        blitThreeSliceH(x, y, width, height, WidgetTextures.TITLE_U, WidgetTextures.TITLE_V, WidgetTextures.TITLE_WIDTH, WidgetTextures.TITLE_HEIGHT, WidgetTextures.DARK_WIDGET_RAIL_BORDER, WidgetTextures.DARK_WIDGET_RAIL_BORDER);
    }

    public void drawChipFrame(int x, int y, int width, int height, int sourceX, int sourceY, int sourceWidth, int sourceHeight) {
        // With WidgetTextures' values the cap is 8 and the repeat width 1, so the center is filled
        // with one-pixel columns copied from the sprite's middle column rather than stretched; a
        // 40-wide chip gets an 8 cap, 24 one-pixel tiles and a right cap at x + 32.
        int capWidth = Math.min(WidgetTextures.CHIP_CAP_WIDTH, sourceWidth / 2);
        int centerWidth = Math.max(0, width - capWidth * 2);
        int repeatWidth = Math.min(WidgetTextures.CHIP_REPEAT_WIDTH, sourceWidth - capWidth * 2);
        // A chip no wider than both caps, or a sprite too narrow for a center, just copies the
        // left part of the sprite, clipped to the smaller of the two widths, with no right cap.
        if (width <= capWidth * 2 || repeatWidth <= 0) {
            int clippedWidth = Math.min(width, sourceWidth);
            guiGraphics.blit(widgetTexture, x, y, clippedWidth, height, sourceX, sourceY, clippedWidth, sourceHeight, textureSize, textureSize);
            return;
        }

        guiGraphics.blit(widgetTexture, x, y, capWidth, height, sourceX, sourceY, capWidth, sourceHeight, textureSize, textureSize);
        int drawnWidth = 0;
        int sourceRepeatX = sourceX + sourceWidth / 2;
        while (drawnWidth < centerWidth) {
            int tileWidth = Math.min(repeatWidth, centerWidth - drawnWidth);
            guiGraphics.blit(widgetTexture, x + capWidth + drawnWidth, y, tileWidth, height, sourceRepeatX, sourceY, tileWidth, sourceHeight, textureSize, textureSize);
            drawnWidth += tileWidth;
        }
        guiGraphics.blit(widgetTexture, x + width - capWidth, y, capWidth, height, sourceX + sourceWidth - capWidth, sourceY, capWidth, sourceHeight, textureSize, textureSize);
    }

    public void blitThreeSliceH(int x, int y, int width, int height, int sourceX, int sourceY, int sourceWidth, int sourceHeight, int leftWidth, int rightWidth) {
        // When the target is no wider than both caps together, the whole sprite is squeezed into
        // it rather than sliced.
        if (width <= leftWidth + rightWidth) {
            guiGraphics.blit(widgetTexture, x, y, width, height, sourceX, sourceY, sourceWidth, sourceHeight, textureSize, textureSize);
            return;
        }

        // The middle is stretched from its source width to the leftover target width: the 176-wide
        // meter with 2-pixel caps drawn at 100 maps 172 source columns onto 96. Height is always
        // scaled from sourceHeight to height.
        int midWidth = sourceWidth - leftWidth - rightWidth;
        int drawMidWidth = width - leftWidth - rightWidth;
        guiGraphics.blit(widgetTexture, x, y, leftWidth, height, sourceX, sourceY, leftWidth, sourceHeight, textureSize, textureSize);
        guiGraphics.blit(widgetTexture, x + leftWidth, y, drawMidWidth, height, sourceX + leftWidth, sourceY, midWidth, sourceHeight, textureSize, textureSize);
        guiGraphics.blit(widgetTexture, x + width - rightWidth, y, rightWidth, height, sourceX + sourceWidth - rightWidth, sourceY, rightWidth, sourceHeight, textureSize, textureSize);
    }

    public void blitNineSlice(int x, int y, int width, int height, int sourceX, int sourceY, int sourceWidth, int sourceHeight, int border) {
        blitNineSlice(x, y, width, height, sourceX, sourceY, sourceWidth, sourceHeight, border, true, true);
    }

    public void blitNineSlice(
            int x,
            int y,
            int width,
            int height,
            int sourceX,
            int sourceY,
            int sourceWidth,
            int sourceHeight,
            int border,
            boolean drawCorners,
            boolean drawCenter
    ) {
        // If either side is no larger than two borders, slicing would leave no center, so the
        // sprite is scaled whole.
        if (width <= border * 2 || height <= border * 2) {
            guiGraphics.blit(widgetTexture, x, y, width, height, sourceX, sourceY, sourceWidth, sourceHeight, textureSize, textureSize);
            return;
        }

        int centerSourceWidth = sourceWidth - border * 2;
        int centerSourceHeight = sourceHeight - border * 2;
        // An NPC bubble sprite of 104 by 40 drawn at 200 by 60 stretches its 88 by 24 center onto
        // 184 by 44, while the 8-pixel corners stay unscaled.
        int centerWidth = width - border * 2;
        int centerHeight = height - border * 2;

        if (drawCorners) {
            // 四角保持原像素大小。
            guiGraphics.blit(widgetTexture, x, y, border, border, sourceX, sourceY, border, border, textureSize, textureSize);
            guiGraphics.blit(widgetTexture, x + width - border, y, border, border, sourceX + sourceWidth - border, sourceY, border, border, textureSize, textureSize);
            guiGraphics.blit(widgetTexture, x, y + height - border, border, border, sourceX, sourceY + sourceHeight - border, border, border, textureSize, textureSize);
            guiGraphics.blit(widgetTexture, x + width - border, y + height - border, border, border, sourceX + sourceWidth - border, sourceY + sourceHeight - border, border, border, textureSize, textureSize);
        }

        // 边只沿着一个方向拉伸。
        guiGraphics.blit(widgetTexture, x + border, y, centerWidth, border, sourceX + border, sourceY, centerSourceWidth, border, textureSize, textureSize);
        guiGraphics.blit(widgetTexture, x + border, y + height - border, centerWidth, border, sourceX + border, sourceY + sourceHeight - border, centerSourceWidth, border, textureSize, textureSize);
        guiGraphics.blit(widgetTexture, x, y + border, border, centerHeight, sourceX, sourceY + border, border, centerSourceHeight, textureSize, textureSize);
        guiGraphics.blit(widgetTexture, x + width - border, y + border, border, centerHeight, sourceX + sourceWidth - border, sourceY + border, border, centerSourceHeight, textureSize, textureSize);

        // Without the center the frame is hollow; without corners those four squares are left
        // undrawn.
        if (drawCenter) {
            guiGraphics.blit(widgetTexture, x + border, y + border, centerWidth, centerHeight, sourceX + border, sourceY + border, centerSourceWidth, centerSourceHeight, textureSize, textureSize);
        }
    }
}
