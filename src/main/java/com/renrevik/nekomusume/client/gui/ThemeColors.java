/*
 * Holds the panel's theme colors as packed ARGB ints, with alpha in the top byte.
 */
package com.renrevik.nekomusume.client.gui;

/**
 * 面板主题颜色常量（ARGB）。
 */
public final class ThemeColors {
    public static final int WARM_BACKDROP = 0xFFF4EAD8;
    /**
     * Alpha 0x66 is about 40% and 0x8F about 56% opacity, so inset fills and bevels tint what lies
     * beneath them.
     */
    public static final int INSET_FILL = 0x66FFF0D2;
    public static final int INSET_LIGHT = 0x8FFFF8E8;
    public static final int INSET_DARK = 0x8FC88178;
    public static final int WIDGET_DARK_FILL = 0xFF2B2223;
    public static final int TEXT_DARK = 0xFF4C2E2B;
    public static final int TEXT_MUTED = 0xFF7C5B55;
    public static final int TEXT_ON_DARK_WIDGET = 0xFFFFE3D1;
    public static final int TEXT_ON_DARK_WIDGET_MUTED = 0xFFDFA69A;
    public static final int TITLE_UNDERLINE = 0xFFC87872;
    public static final int TITLE_UNDERLINE_LIGHT = 0x66FFF0D8;
    public static final int CHIP_ACTIVE_FILL = 0xFFD98A80;
    public static final int CHIP_ACTIVE_TEXT = 0xFF2D1E1E;
    public static final int PLAYER_BUBBLE_TEXT = 0xFF352321;
    public static final int METER_HIGHLIGHT = 0xFFFFF0CE;
    /**
     * At alpha 0x22, about 13%, the hover only lightens the button slightly.
     */
    public static final int SEND_BUTTON_HOVER = 0x22FFFFFF;
    /**
     * Shadows use 0x4A, about 29%, and 0x2E, about 18%, opacity.
     */
    public static final int SHADOW_DARK = 0x4A7C4C3D;
    public static final int SHADOW_LIGHT = 0x2E8C5A46;
    public static final int INSET_CORNER_ACCENT = 0x66D78F80;

    private ThemeColors() {}
}
