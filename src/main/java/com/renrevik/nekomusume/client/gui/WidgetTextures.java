/*
 * Lists where each widget sprite sits on the 256 by 256 widgets sheet, as top-left U and V plus
 * width and height in sheet pixels, followed by the cap and border widths kept unscaled when
 * slicing.
 */
package com.renrevik.nekomusume.client.gui;

/**
 * widgets 纹理（256x256）中各控件的坐标常量。
 * 所有坐标以画布左上角为原点。
 */
public final class WidgetTextures {
    /**
     * Must match the textureSize given to WidgetRenderer, since blit turns these pixel coordinates
     * into UVs by dividing by it.
     */
    public static final int TEXTURE_SIZE = 256;

    public static final int TITLE_U = 8;
    public static final int TITLE_V = 8;
    public static final int TITLE_WIDTH = 176;
    public static final int TITLE_HEIGHT = 24;

    public static final int NPC_BUBBLE_U = 8;
    public static final int NPC_BUBBLE_V = 112;
    public static final int NPC_BUBBLE_WIDTH = 104;
    public static final int NPC_BUBBLE_HEIGHT = 40;

    /**
     * The player bubble is larger than the NPC one, 124 by 42 against 104 by 40, but both share
     * the 8-pixel BUBBLE_BORDER.
     */
    public static final int PLAYER_BUBBLE_U = 126;
    public static final int PLAYER_BUBBLE_V = 110;
    public static final int PLAYER_BUBBLE_WIDTH = 124;
    public static final int PLAYER_BUBBLE_HEIGHT = 42;

    public static final int INPUT_U = 8;
    public static final int INPUT_V = 160;
    public static final int INPUT_WIDTH = 184;
    public static final int INPUT_HEIGHT = 35;

    /**
     * The send sprite spans 194 to 256, ending exactly at the sheet's right edge.
     */
    public static final int SEND_U = 194;
    public static final int SEND_V = 160;
    public static final int SEND_WIDTH = 62;
    public static final int SEND_HEIGHT = 35;

    public static final int CHIP_NORMAL_U = 8;
    public static final int CHIP_NORMAL_V = 200;
    public static final int CHIP_NORMAL_WIDTH = 56;
    public static final int CHIP_NORMAL_HEIGHT = 22;

    public static final int CHIP_ACTIVE_U = 68;
    public static final int CHIP_ACTIVE_V = 200;
    public static final int CHIP_ACTIVE_WIDTH = 60;
    public static final int CHIP_ACTIVE_HEIGHT = 22;

    public static final int CHIP_CAP_WIDTH = 8;
    /**
     * A repeat width of 1 makes drawChipFrame tile the chip center one column at a time.
     */
    public static final int CHIP_REPEAT_WIDTH = 1;

    public static final int METER_U = 8;
    public static final int METER_V = 232;
    public static final int METER_WIDTH = 176;
    public static final int METER_HEIGHT = 8;

    public static final int SCROLL_TRACK_U = 196;
    public static final int SCROLL_TRACK_V = 8;
    public static final int SCROLL_TRACK_WIDTH = 12;
    public static final int SCROLL_TRACK_HEIGHT = 96;

    public static final int SCROLL_THUMB_U = 220;
    public static final int SCROLL_THUMB_V = 8;
    /**
     * The thumb sprite is 6 wider than the track sprite; drawScrollBar scales both down
     * horizontally, to 9 and 5.
     */
    public static final int SCROLL_THUMB_WIDTH = 18;
    public static final int SCROLL_THUMB_HEIGHT = 96;

    public static final int SECTION_BORDER = 5;
    public static final int BUBBLE_BORDER = 8;
    public static final int INPUT_BORDER = 6;
    public static final int BUTTON_BORDER = 5;
    public static final int DARK_WIDGET_RAIL_BORDER = 8;

    private WidgetTextures() {
    }
}
