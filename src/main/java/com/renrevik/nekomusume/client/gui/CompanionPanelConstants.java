/*
 * Holds the companion panel's two texture locations, its fixed layout sizes and its timing as
 * compile-time constants; the private constructor blocks instances.
 */
package com.renrevik.nekomusume.client.gui;

import com.renrevik.nekomusume.Nekomusume;

import net.minecraft.resources.ResourceLocation;

public final class CompanionPanelConstants {
    public static final ResourceLocation PANEL_TEXTURE =
            Nekomusume.location("textures/gui/companion_panel_warm_neko_pattern.png");
    public static final ResourceLocation WIDGET_TEXTURE =
            Nekomusume.location("textures/gui/companion_widgets.png");

    // 面板尺寸：最大宽度 1040、最大高度 680。
    public static final int MAX_PANEL_WIDTH = 1040;
    public static final int MAX_PANEL_HEIGHT = 680;
    public static final int PANEL_PADDING = 28;
    public static final int SECTION_GAP = 18;
    public static final int TITLE_BAR_HEIGHT = 34;
    /**
     * Input height equals the title bar height, both 34.
     */
    public static final int INPUT_HEIGHT = 34;
    public static final int SEND_WIDTH = 64;
    public static final int MESSAGE_GAP = 6;
    /**
     * Bubble padding is wider than tall, 12 across against 8 down, and the 28-pixel minimum bubble
     * height leaves 12 for text after both vertical paddings.
     */
    public static final int BUBBLE_PADDING_X = 12;
    public static final int BUBBLE_PADDING_Y = 8;
    public static final int BUBBLE_MIN_WIDTH = 112;
    public static final int BUBBLE_MIN_HEIGHT = 28;
    public static final int INPUT_TEXT_PADDING_X = 14;
    public static final int PORTRAIT_CORNER_WIDTH = 100;
    public static final int PORTRAIT_CORNER_HEIGHT = 126;
    public static final int PORTRAIT_CORNER_MARGIN = 12;
    public static final int PORTRAIT_CORNER_BUBBLE_GAP = 6;

    /**
     * The ambient bubble cap of 140 is 28 wider than BUBBLE_MIN_WIDTH of 112.
     */
    public static final int AMBIENT_BUBBLE_MAX_WIDTH = 140;

    // 角色随机短句间隔
    public static final long AMBIENT_LINE_INTERVAL_MILLIS = 10000;

    private CompanionPanelConstants() {}
}
