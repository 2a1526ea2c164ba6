/*
 * Draws a chat-style speech bubble sized to wrap one message. setMessage stores the text and
 * immediately measures it, caching width and height so the owner can lay out bubbles with
 * getHeight/getWidth before calling setPosition and render. The static measureHeight runs the same
 * measurement without an instance, so a layout pass can size bubbles it has not yet built. render
 * re-wraps the message at the cached width and draws each line on top of the frame drawn by
 * WidgetRenderer, with colours picked by fromPlayer.
 */
package com.renrevik.nekomusume.client.gui.widget;

import com.renrevik.nekomusume.client.gui.CompanionPanelConstants;
import com.renrevik.nekomusume.client.gui.ThemeColors;
import com.renrevik.nekomusume.client.gui.WidgetRenderer;

import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

public class BubbleWidget {
    /**
     * Shared by measuring and drawing, so the wrapped line count used for the size matches the
     * lines rendered.
     */
    private final Font font;

    private int x;
    private int y;
    private int width;
    private int height;
    private Component message;
    private boolean fromPlayer;

    public BubbleWidget(Font font) {
        this.font = font;
    }

    /**
     * The size depends on maxWidth, so call this again whenever the available width changes, not
     * only when the text changes.
     */
    public void setMessage(Component message, int maxWidth) {
        this.message = message;
        this.calculateSize(maxWidth);
    }

    public void setFromPlayer(boolean fromPlayer) {
        this.fromPlayer = fromPlayer;
    }

    public void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    /**
     * Uses the same measure as calculateSize, so the returned height equals what getHeight would
     * report for that message and width.
     */
    public static int measureHeight(Font font, Component message, int maxWidth) {
        return measure(font, message, maxWidth).height();
    }

    public int getHeight() {
        return this.height;
    }

    public int getWidth() {
        return this.width;
    }

    public void render(GuiGraphics guiGraphics, WidgetRenderer renderer) {
        renderer.drawBubble(this.x, this.y, this.width, this.height, this.fromPlayer);

        // Wraps at the bubble's own inner width rather than the original maxWidth; for a short
        // message padded up to BUBBLE_MIN_WIDTH the wider limit still keeps it on one line.
        List<FormattedCharSequence> lines = this.font.split(this.message, this.width - CompanionPanelConstants.BUBBLE_PADDING_X * 2);
        int lineY = this.y + CompanionPanelConstants.BUBBLE_PADDING_Y;
        int textColor = this.fromPlayer ? ThemeColors.PLAYER_BUBBLE_TEXT : ThemeColors.TEXT_ON_DARK_WIDGET;
        for (FormattedCharSequence line : lines) {
            guiGraphics.drawString(this.font, line, this.x + CompanionPanelConstants.BUBBLE_PADDING_X, lineY, textColor, false);
            // The extra pixel of line spacing matches the per-line height counted in measure.
            lineY += this.font.lineHeight + 1;
        }
    }

    private void calculateSize(int maxWidth) {
        BubbleSize size = measure(this.font, this.message, maxWidth);
        this.width = size.width();
        this.height = size.height();
    }

    private static BubbleSize measure(Font font, Component message, int maxWidth) {
        // Floors the wrap width at 1 so a maxWidth smaller than the horizontal padding still gives
        // font.split a positive width.
        int contentMaxWidth = Math.max(1, maxWidth - CompanionPanelConstants.BUBBLE_PADDING_X * 2);
        List<FormattedCharSequence> lines = font.split(message, contentMaxWidth);
        int textWidth = 0;
        for (FormattedCharSequence line : lines) {
            textWidth = Math.max(textWidth, font.width(line));
        }
        // The bubble hugs its widest line plus padding, is raised to the minimum width, and is
        // finally capped at maxWidth, so the cap wins over the minimum.
        int width = Math.min(maxWidth, Math.max(CompanionPanelConstants.BUBBLE_MIN_WIDTH, textWidth + CompanionPanelConstants.BUBBLE_PADDING_X * 2));
        // With a lineHeight of 9, three wrapped lines give 3 * 10 = 30 plus twice the vertical
        // padding, raised to BUBBLE_MIN_HEIGHT if smaller.
        int height = Math.max(CompanionPanelConstants.BUBBLE_MIN_HEIGHT, lines.size() * (font.lineHeight + 1) + CompanionPanelConstants.BUBBLE_PADDING_Y * 2);
        return new BubbleSize(width, height);
    }

    private record BubbleSize(int width, int height) {
    }
}
