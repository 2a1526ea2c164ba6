/*
 * Edits a double config value as text in an edit box. currentDouble parses the text on demand and
 * returns empty for text that does not parse, is not finite or is out of range. Every check reads
 * that result, so a bad entry counts as invalid, unchanged and non-default, and it is never
 * applied.
 */
package com.renrevik.nekomusume.client.gui.config;

import java.util.OptionalDouble;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.common.ModConfigSpec;

public final class NekomusumeDoubleConfigEntry extends NekomusumeConfigValueEntry {
    public final ModConfigSpec.DoubleValue configValue;
    public final double min;
    public final double max;

    public NekomusumeDoubleConfigEntry(
            Font font,
            Component label,
            ModConfigSpec.DoubleValue configValue,
            double min,
            double max
    ) {
        super(font, label, new EditBox(font, 0, 0, 150, 20, label));
        this.configValue = configValue;
        this.min = min;
        this.max = max;

        editBox().setMaxLength(24);
        // Digits with an optional leading minus, one dot and an exponent ("1.0E-4") are accepted.
        // Partial input like "", "-" or "." passes this filter but fails to parse, so the row is
        // marked invalid instead of the keystroke being blocked.
        editBox().setFilter(value -> value.isEmpty() || value.matches("-?\\d*(\\.\\d*)?([eE]-?\\d*)?"));
        editBox().setValue(Double.toString(configValue.get()));
    }

    @Override
    public boolean isValid() {
        return currentDouble().isPresent();
    }

    @Override
    public boolean isChanged() {
        OptionalDouble value = currentDouble();
        // Double.compare treats -0.0 and 0.0 as different, so typing -0 when 0.0 is stored counts
        // as a change.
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
        // Guards apply against invalid text, because getAsDouble on an empty OptionalDouble
        // throws.
        if (value.isPresent()) {
            configValue.set(value.getAsDouble());
        }
    }

    @Override
    public void resetToDefault() {
        // The default is written in Double.toString form, so 2.0 shows as "2.0" and 0.7 as "0.7".
        editBox().setValue(Double.toString(configValue.getDefault()));
    }

    public EditBox editBox() {
        return (EditBox) widget;
    }

    public OptionalDouble currentDouble() {
        try {
            double value = Double.parseDouble(editBox().getValue().trim());
            // Overflowing text such as 1e999 passes the filter and parses to Infinity, so the
            // finiteness test is needed. With min 0.0 and max 2.0, "2.5" parses but is rejected.
            if (!Double.isFinite(value) || value < min || value > max) {
                return OptionalDouble.empty();
            }
            return OptionalDouble.of(value);
        } catch (NumberFormatException exception) {
            return OptionalDouble.empty();
        }
    }
}
