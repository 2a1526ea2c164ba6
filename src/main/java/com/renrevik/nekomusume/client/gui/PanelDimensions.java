/*
 * Fixes where the panel art sits in its 1024 square texture and derives the art, source and
 * content sizes from those edges; every derived size here comes to 669 by 314.
 */
package com.renrevik.nekomusume.client.gui;

/**
 * 面板机械分区尺寸。
 */
public final class PanelDimensions {
    // 可视面板在 1024 纹理内的实际边界。
    public static final int PANEL_ART_LEFT = 0;
    public static final int PANEL_ART_TOP = 0;
    public static final int PANEL_ART_RIGHT = 669;
    public static final int PANEL_ART_BOTTOM = 314;
    /**
     * Widths are right minus left with no +1, so RIGHT and BOTTOM are exclusive edges.
     */
    public static final int PANEL_ART_WIDTH = PANEL_ART_RIGHT - PANEL_ART_LEFT;
    public static final int PANEL_ART_HEIGHT = PANEL_ART_BOTTOM - PANEL_ART_TOP;

    // 原始纹理尺寸为 1024x1024。如果更换纹理，请同步更新此尺寸。
    public static final int PANEL_TEXTURE_WIDTH = 1024;
    public static final int PANEL_TEXTURE_HEIGHT = 1024;

    // 纹理源区域。
    public static final int PANEL_ART_U = 0;
    /**
     * U and V start at 0, so the art is read from the texture's top-left corner.
     */
    public static final int PANEL_ART_V = 0;
    public static final int PANEL_ART_U_WIDTH = PANEL_ART_RIGHT - PANEL_ART_LEFT;
    public static final int PANEL_ART_V_HEIGHT = PANEL_ART_BOTTOM - PANEL_ART_TOP;

    // 内容区与可视面板边界一致。
    public static final int PANEL_INNER_LEFT = PANEL_ART_LEFT;
    public static final int PANEL_INNER_TOP = PANEL_ART_TOP;
    public static final int PANEL_INNER_RIGHT = PANEL_ART_RIGHT;
    public static final int PANEL_INNER_BOTTOM = PANEL_ART_BOTTOM;
    public static final int PANEL_INNER_WIDTH = PANEL_INNER_RIGHT - PANEL_INNER_LEFT;
    public static final int PANEL_INNER_HEIGHT = PANEL_INNER_BOTTOM - PANEL_INNER_TOP;

    /**
     * The base size has an aspect ratio of about 2.13 to 1.
     */
    public static final int BASE_WIDTH = PANEL_ART_WIDTH;
    public static final int BASE_HEIGHT = PANEL_ART_HEIGHT;

    private PanelDimensions() {}
}
