package com.renrevik.nekomusume.client.gui.config;

import java.util.OptionalDouble;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.network.chat.Component;
import net.minecraftforge.common.ForgeConfigSpec;

/**
 * Decimal setting edited as text. The text is parsed on every query, not cached.
 */
public final class NekomusumeDoubleConfigEntry extends NekomusumeConfigValueEntry {
    public final ForgeConfigSpec.DoubleValue configValue;
    public final double min;
    public final double max;

    public NekomusumeDoubleConfigEntry(
            Font font,
            Component label,
            ForgeConfigSpec.DoubleValue configValue,
            double min,
            double max
    ) {
        super(font, label, new EditBox(font, 0, 0, 150, 20, label));
        this.configValue = configValue;
        this.min = min;
        this.max = max;

        editBox().m_94199_(24);
        // Digits with an optional leading minus and one dot are accepted. Partial input like "",
        // "-" or "." passes this filter but fails to parse, so the row is marked invalid instead
        // of the keystroke being blocked.
        editBox().m_94153_(value -> value.isEmpty() || value.matches("-?\\d*(\\.\\d*)?"));
        editBox().m_94144_(Double.toString(configValue.get()));
    }

    @Override
    public boolean isValid() {
        return currentDouble().isPresent();
    }

    @Override
    public boolean isChanged() {
        OptionalDouble value = currentDouble();
        // Double.compare treats -0.0 and 0.0 as different, so typing "-0" counts as a change from
        // a stored 0.0.
        return value.isPresent() && Double.compare(value.getAsDouble(), configValue.get()) != 0;
    }

    @Override
    public boolean isDefaultValue() {
        OptionalDouble value = currentDouble();
        return value.isPresent() && Double.compare(value.getAsDouble(), configValue.getDefault()) == 0;
    }

    @Override
    public void apply() {
        OptionalDouble value = currentDouble();
        // Invalid text leaves the stored value untouched.
        if (value.isPresent()) {
            configValue.set(value.getAsDouble());
        }
    }

    @Override
    public void resetToDefault() {
        editBox().m_94144_(Double.toString(configValue.getDefault()));
    }

    @Override
    public void tick() {
        editBox().m_94120_();
    }

    public EditBox editBox() {
        return (EditBox) widget;
    }

    public OptionalDouble currentDouble() {
        try {
            // Both bounds are inclusive. With a range of 0.0 to 2.0, "2" is accepted and "2.01" is
            // rejected.
            double value = Double.parseDouble(editBox().m_94155_().trim());
            if (!Double.isFinite(value) || value < min || value > max) {
                return OptionalDouble.empty();
            }
            return OptionalDouble.of(value);
        } catch (NumberFormatException exception) {
            return OptionalDouble.empty();
        }
    }
}
