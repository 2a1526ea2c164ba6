/*
 * Presents a boolean config value as an on/off cycle button inside a config row. The button holds
 * the pending value; isChanged and isDefaultValue compare it with the stored and default values,
 * and only apply writes it back to the config.
 */
package com.renrevik.nekomusume.client.gui.config;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.components.CycleButton;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.common.ModConfigSpec;

public final class NekomusumeBooleanConfigEntry extends NekomusumeConfigValueEntry {
    public final ModConfigSpec.BooleanValue configValue;

    public NekomusumeBooleanConfigEntry(Font font, Component label, ModConfigSpec.BooleanValue configValue) {
        super(font, label, CycleButton.onOffBuilder(configValue.get()).create(0, 0, 150, 20, label));
        this.configValue = configValue;
        booleanWidget().setValue(configValue.get());
    }

    @Override
    public boolean isValid() {
        return true;
    }

    @Override
    public boolean isChanged() {
        // Compares against the stored value, so toggling twice returns the row to unchanged.
        return currentValue() != configValue.get();
    }

    @Override
    public boolean isDefaultValue() {
        return currentValue() == configValue.getDefault();
    }

    @Override
    public void apply() {
        configValue.set(currentValue());
    }

    @Override
    public void resetToDefault() {
        booleanWidget().setValue(configValue.getDefault());
    }

    /**
     * The cast is unchecked because the base class keeps the widget as an AbstractWidget; the
     * constructor always passes a Boolean cycle button.
     */
    @SuppressWarnings("unchecked")
    public CycleButton<Boolean> booleanWidget() {
        return (CycleButton<Boolean>) widget;
    }

    public boolean currentValue() {
        return booleanWidget().getValue();
    }
}
