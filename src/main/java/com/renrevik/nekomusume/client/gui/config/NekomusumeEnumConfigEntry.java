package com.renrevik.nekomusume.client.gui.config;

import java.util.Arrays;
import java.util.function.Function;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.components.CycleButton;
import net.minecraft.network.chat.Component;
import net.minecraftforge.common.ForgeConfigSpec;

/**
 * Entry that cycles through every constant of the enum and writes the chosen one to the config
 * only on apply.
 */
public final class NekomusumeEnumConfigEntry<T extends Enum<T>> extends NekomusumeConfigValueEntry {
    public final ForgeConfigSpec.EnumValue<T> configValue;

    public NekomusumeEnumConfigEntry(
            Font font,
            Component title,
            ForgeConfigSpec.EnumValue<T> configValue,
            Class<T> enumClass,
            Function<T, Component> displayName
    ) {
        super(font, title, CycleButton.<T>m_168894_(displayName)
                .m_232502_(Arrays.asList(enumClass.getEnumConstants()))
                .m_168948_(configValue.get())
                .m_168930_(0, 0, 150, 20, title));
        this.configValue = configValue;
        this.enumWidget().m_168892_(configValue.get());
    }

    @Override
    public boolean isValid() {
        // Every choice is a constant of the enum, so the entry is always valid.
        return true;
    }

    @Override
    public boolean isChanged() {
        // Enum constants are singletons, so reference comparison is equivalent to equals.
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
        // Only the button changes here; the config keeps its value until apply.
        this.enumWidget().m_168892_(this.configValue.getDefault());
    }

    @SuppressWarnings("unchecked")
    public CycleButton<T> enumWidget() {
        return (CycleButton<T>) this.widget;
    }

    public T currentValue() {
        return this.enumWidget().m_168883_();
    }
}
