/*
 * Defines the row contract the config list and screen rely on. The validity, change and default
 * checks drive the buttons, apply writes a row's edit into the config, and resetToDefault changes
 * only what the row shows. Rows without widgets keep the empty children and narratables here, so
 * they take no input and are not narrated.
 */
package com.renrevik.nekomusume.client.gui.config;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.ContainerObjectSelectionList;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarratableEntry;

public abstract class NekomusumeConfigEntry extends ContainerObjectSelectionList.Entry<NekomusumeConfigEntry> {
    public abstract boolean isValid();

    public abstract boolean isChanged();

    public abstract boolean isDefaultValue();

    public abstract void apply();

    public abstract void resetToDefault();

    public void tick() {
    }

    @Override
    public List<? extends GuiEventListener> children() {
        return List.of();
    }

    @Override
    public List<? extends NarratableEntry> narratables() {
        return List.of();
    }

    @Override
    public abstract void render(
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
    );
}
