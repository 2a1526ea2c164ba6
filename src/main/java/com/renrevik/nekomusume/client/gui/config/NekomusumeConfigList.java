/*
 * Holds the config rows and answers the screen's whole-list questions by asking every row in turn
 * whether it is invalid, changed or non-default. It also passes apply, reset and tick on to each
 * row.
 */
package com.renrevik.nekomusume.client.gui.config;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.ContainerObjectSelectionList;

public final class NekomusumeConfigList extends ContainerObjectSelectionList<NekomusumeConfigEntry> {
    public NekomusumeConfigList(Minecraft minecraft, int width, int height, int top, int itemHeight) {
        super(minecraft, width, height, top, itemHeight);
        // Turns off vertical centring, so a short list starts at its top edge.
        this.centerListVertically = false;
    }

    public void addConfigEntry(NekomusumeConfigEntry entry) {
        addEntry(entry);
    }

    public boolean hasInvalidEntry() {
        return children().stream().anyMatch(entry -> !entry.isValid());
    }

    public boolean hasChangedEntry() {
        return children().stream().anyMatch(NekomusumeConfigEntry::isChanged);
    }

    public boolean hasNonDefaultEntry() {
        return children().stream().anyMatch(entry -> !entry.isDefaultValue());
    }

    /**
     * Only changed rows are written. A double row whose text does not parse reports unchanged, so
     * it is skipped here as well.
     */
    public void applyEntries() {
        children().stream()
                .filter(NekomusumeConfigEntry::isChanged)
                .forEach(NekomusumeConfigEntry::apply);
    }

    /**
     * Only what the rows display is reset; nothing reaches the config until applyEntries runs.
     */
    public void resetEntriesToDefaults() {
        children().forEach(NekomusumeConfigEntry::resetToDefault);
    }

    public void tickEntries() {
        children().forEach(NekomusumeConfigEntry::tick);
    }

    @Override
    public int getRowWidth() {
        // The row is width minus 40, capped at 560. For example, width = 400 gives 360.
        return Math.min(560, width - 40);
    }

    @Override
    protected int getScrollbarPosition() {
        // This sits 8 past the right edge of the centred row. With width = 400 and a row width
        // of 360: 200 + 180 + 8 = 388.
        return width / 2 + getRowWidth() / 2 + 8;
    }
}
