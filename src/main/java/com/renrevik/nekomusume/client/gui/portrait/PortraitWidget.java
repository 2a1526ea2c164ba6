/*
 * Draws a portrait clipped to its box, where the box is given in panel coordinates and the panel
 * sits at a screen origin with a scale.
 */
package com.renrevik.nekomusume.client.gui.portrait;

import net.minecraft.client.gui.GuiGraphics;

public final class PortraitWidget {
    private final PortraitRenderer renderer;

    public PortraitWidget(PortraitRenderer renderer) {
        this.renderer = renderer;
    }

    public void render(GuiGraphics guiGraphics, int x, int y, int width, int height, int panelScreenX, int panelScreenY, float panelScale, PortraitState state) {
        // The scissor rectangle needs screen coordinates. Rounding the near edges down and the far
        // edges up keeps partly covered pixels. For example, with x 10, width 50, scale 1.5 and
        // origin 100, the rectangle runs from 115 to 190.
        int scissorLeft = panelScreenX + (int) Math.floor(x * panelScale);
        int scissorTop = panelScreenY + (int) Math.floor(y * panelScale);
        int scissorRight = panelScreenX + (int) Math.ceil((x + width) * panelScale);
        int scissorBottom = panelScreenY + (int) Math.ceil((y + height) * panelScale);

        guiGraphics.enableScissor(scissorLeft, scissorTop, scissorRight, scissorBottom);
        renderer.render(guiGraphics, x, y, width, height, state);
        guiGraphics.disableScissor();
    }
}
