/*
 * Connects an enum config value to a button that cycles through every constant of the enum. The
 * button holds the pending choice, and the comparison methods read it against the stored and
 * default values. Nothing is written to the config until apply() is called.
 */
package com.renrevik.nekomusume.client.gui.config;

import java.util.Arrays;
import java.util.function.Function;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.components.CycleButton;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.common.ModConfigSpec;

public final class NekomusumeEnumConfigEntry<T extends Enum<T>> extends NekomusumeConfigValueEntry {
    public final ModConfigSpec.EnumValue<T> configValue;

    public NekomusumeEnumConfigEntry(
            Font font,
            Component title,
            ModConfigSpec.EnumValue<T> configValue,
            Class<T> enumClass,
            Function<T, Component> displayName
    ) {
        // The button's values come from getEnumConstants(), so clicking cycles through them in
        // declaration order, starting from the stored value.
        super(font, title, CycleButton.<T>builder(displayName)
                .withValues(Arrays.asList(enumClass.getEnumConstants()))
                .withInitialValue(configValue.get())
                .create(0, 0, 150, 20, title));
        this.configValue = configValue;
        this.enumWidget().setValue(configValue.get());
    }

    @Override
    public boolean isValid() {
        return true;
    }

    @Override
    public boolean isChanged() {
        // Reference comparison is enough because each enum constant is a single instance.
        return this.currentValue() != this.configValue.get();
    }

    @Override
    public boolean isDefaultValue() {
        return this.currentValue() == this.configValue.getDefault();
    }

    @Override
    public void apply() {
        this.configValue.set(this.currentValue());
    }

    @Override
    public void resetToDefault() {
        // This only moves the button to the default; the config keeps its old value until apply().
        this.enumWidget().setValue(this.configValue.getDefault());
    }

    @SuppressWarnings("unchecked")
    public CycleButton<T> enumWidget() {
        // The unchecked cast holds because the constructor hands the superclass a CycleButton<T>.
        return (CycleButton<T>) this.widget;
    }

    public T currentValue() {
        return this.enumWidget().getValue();
    }
}
