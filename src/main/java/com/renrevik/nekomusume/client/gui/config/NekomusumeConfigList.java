package com.renrevik.nekomusume.client.gui.config;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.ContainerObjectSelectionList;

public final class NekomusumeConfigList extends ContainerObjectSelectionList<NekomusumeConfigEntry> {
    public NekomusumeConfigList(Minecraft minecraft, int width, int height, int top, int bottom, int itemHeight) {
        super(minecraft, width, height, top, bottom, itemHeight);
        this.f_93394_ = false;
    }

    public void addConfigEntry(NekomusumeConfigEntry entry) {
        m_7085_(entry);
    }

    public boolean hasInvalidEntry() {
        return m_6702_().stream().anyMatch(entry -> !entry.isValid());
    }

    public boolean hasChangedEntry() {
        return m_6702_().stream().anyMatch(NekomusumeConfigEntry::isChanged);
    }

    public boolean hasNonDefaultEntry() {
        return m_6702_().stream().anyMatch(entry -> !entry.isDefaultValue());
    }

    /**
     * Only changed rows are written, so settings the user did not touch keep their stored value. A
     * row whose text does not parse reports no change, so it is skipped as well.
     */
    public void applyEntries() {
        m_6702_().stream()
                .filter(NekomusumeConfigEntry::isChanged)
                .forEach(NekomusumeConfigEntry::apply);
    }

    public void resetEntriesToDefaults() {
        m_6702_().forEach(NekomusumeConfigEntry::resetToDefault);
    }

    public void tickEntries() {
        m_6702_().forEach(NekomusumeConfigEntry::tick);
    }

    @Override
    public int m_5759_() {
        // The row is f_93388_ minus 40, capped at 560. For example, f_93388_ = 400 gives 360.
        return Math.min(560, f_93388_ - 40);
    }

    @Override
    protected int m_5756_() {
        // This sits 8 past the right edge of the centred row. With f_93388_ = 400 and a row width
        // of 360: 200 + 180 + 8 = 388.
        return f_93388_ / 2 + m_5759_() / 2 + 8;
    }
}
