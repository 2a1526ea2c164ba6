/*
 * Computes the pixel layout of the companion panel from the panel's inner bounds. The content is
 * split into a left sidebar (portrait above a feature area) and a main column (chat log above an
 * input row with a send button). The values come only from PanelDimensions and
 * CompanionPanelConstants fields and fixed numbers; no argument or screen size enters.
 */
package com.renrevik.nekomusume.client.gui.layout;

import com.renrevik.nekomusume.client.gui.CompanionPanelConstants;
import com.renrevik.nekomusume.client.gui.PanelDimensions;

public final class PanelLayoutEngine {

    private PanelLayoutEngine() {
    }

    public static Layout compute() {
        int contentLeft = PanelDimensions.PANEL_INNER_LEFT;
        int contentTop = PanelDimensions.PANEL_INNER_TOP;
        int contentRight = PanelDimensions.PANEL_INNER_RIGHT;
        int contentBottom = PanelDimensions.PANEL_INNER_BOTTOM;
        int contentWidth = contentRight - contentLeft;
        int contentHeight = contentBottom - contentTop;

        int gap = 10;
        int inputHeight = 35;
        int sendWidth = CompanionPanelConstants.SEND_WIDTH;

        // The sidebar takes 32% of the content width, using integer division, so a width of 400
        // gives 128. The main column starts one gap (10) to its right and runs to contentRight.
        int sidebarWidth = contentWidth * 32 / 100;
        int mainLeft = contentLeft + sidebarWidth + gap;
        int mainWidth = contentRight - mainLeft;

        // The input row ends 20 px above the content bottom and is inset 12 px from the main
        // column. With the 36 px subtracted from its width, the send button ends 24 px before the
        // main column's right edge.
        int inputTop = contentBottom - inputHeight - 20;
        int inputLeft = mainLeft + 12;
        int inputWidth = mainWidth - sendWidth - gap - 36;
        int sendLeft = inputLeft + inputWidth + gap;

        int chatTop = contentTop;
        // The chat area fills from the content top down to one gap above the input row. Messages
        // are limited to 80% of the main column width.
        int chatHeight = inputTop - gap - chatTop;
        int messageWidth = mainWidth * 4 / 5;

        // The portrait takes 48% of the content height. The feature area starts one gap below it
        // and fills the rest of the sidebar.
        int portraitHeight = contentHeight * 48 / 100;
        int portraitLeft = contentLeft;
        int portraitTop = contentTop;

        int featureLeft = contentLeft;
        int featureTop = contentTop + portraitHeight + gap;
        int featureWidth = sidebarWidth;
        int featureHeight = contentBottom - featureTop;

        int chipHeight = 22;
        int chipGap = 8;

        int textStatusOffset = 12;
        int textStatusGapY = 10;

        int chatTitleOffset = 8;
        int chatContentOffset = 20;
        int chatBottomPadding = 8;

        int scrollbarOffsetRight = 10;
        int scrollbarWidth = 18;

        return new Layout(
                contentLeft, contentTop, contentRight, contentBottom,
                contentWidth, contentHeight,
                portraitLeft, portraitTop, sidebarWidth, portraitHeight,
                featureLeft, featureTop, featureWidth, featureHeight,
                mainLeft, chatTop, mainWidth, chatHeight, messageWidth,
                inputLeft, inputTop, inputWidth, sendLeft, inputHeight, sendWidth,
                gap, chipHeight, chipGap,
                textStatusOffset, textStatusGapY,
                chatTitleOffset, chatContentOffset, chatBottomPadding,
                scrollbarOffsetRight, scrollbarWidth
        );
    }

    /**
     * The component order must match the constructor call in compute exactly, because every
     * component is a plain int and a swap would still compile. Note that portraitWidth receives
     * sidebarWidth and chatLeft receives mainLeft.
     */
    public record Layout(
            int contentLeft, int contentTop, int contentRight, int contentBottom,
            int contentWidth, int contentHeight,

            int portraitLeft, int portraitTop, int portraitWidth, int portraitHeight,

            int featureLeft, int featureTop, int featureWidth, int featureHeight,

            int chatLeft, int chatTop, int chatWidth, int chatHeight, int messageWidth,
            int inputLeft, int inputTop, int inputWidth, int sendLeft, int inputHeight, int sendWidth,

            int gap,
            int chipHeight,
            int chipGap,

            int textStatusOffset,
            int textStatusGapY,

            int chatTitleOffset,
            int chatContentOffset,
            int chatBottomPadding,

            int scrollbarOffsetRight,
            int scrollbarWidth
    ) {
    }
}
