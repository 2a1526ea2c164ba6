/*
 * Renders a section heading row in the config list. It reports itself valid, unchanged and at
 * default, and apply and reset do nothing. Headings therefore never block Save, never enable Save
 * and never enable the defaults button.
 */
package com.renrevik.nekomusume.client.gui.config;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public final class NekomusumeConfigSectionEntry extends NekomusumeConfigEntry {
    public static final int TITLE_COLOR = 0xFFFFD9F2;

    public final Font font;
    public final Component title;

    public NekomusumeConfigSectionEntry(Font font, Component title) {
        this.font = font;
        this.title = title;
    }

    @Override
    public boolean isValid() {
        return true;
    }

    @Override
    public boolean isChanged() {
        return false;
    }

    @Override
    public boolean isDefaultValue() {
        return true;
    }

    @Override
    public void apply() {
    }

    @Override
    public void resetToDefault() {
    }

    /**
     * The title is centred in the row both ways. With a row height of 28, its text top sits at top
     * + 9.
     */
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
        // 9 is the font's line height
        guiGraphics.drawCenteredString(
                font,
                title,
                left + width / 2,
                top + (height - 9) / 2,
                TITLE_COLOR
        );
    }
}
