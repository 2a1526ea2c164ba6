/*
 * Edits a bounded integer config value as text in an edit box. currentInt() parses and
 * range-checks the text on every query. Each of the other checks, and apply(), works from that
 * result. Text that doesn't parse or is out of range counts as invalid, not changed and not
 * default, and is never written.
 */
package com.renrevik.nekomusume.client.gui.config;

import java.util.OptionalInt;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.common.ModConfigSpec;

public final class NekomusumeIntegerConfigEntry extends NekomusumeConfigValueEntry {
    public final ModConfigSpec.IntValue configValue;
    public final int min;
    public final int max;

    public NekomusumeIntegerConfigEntry(Font font, Component title, ModConfigSpec.IntValue configValue, int min, int max) {
        super(font, title, new EditBox(font, 0, 0, 150, 20, title));
        this.configValue = configValue;
        this.min = min;
        this.max = max;
        // Eleven characters fit the longest int text, "-2147483648".
        this.editBox().setMaxLength(11);
        // Only an optional leading minus sign followed by digits can be typed.
        this.editBox().setFilter(value -> value.isEmpty() || value.matches("-?\\d*"));
        this.editBox().setValue(Integer.toString(configValue.get()));
    }

    @Override
    public boolean isValid() {
        return this.currentInt().isPresent();
    }

    @Override
    public boolean isChanged() {
        OptionalInt value = this.currentInt();
        // Invalid text reports no change, so it can't be taken for an edit waiting to be saved.
        return value.isPresent() && value.getAsInt() != this.configValue.get();
    }

    @Override
    public boolean isDefaultValue() {
        OptionalInt value = this.currentInt();
        return value.isPresent() && value.getAsInt() == this.configValue.getDefault();
    }

    @Override
    public void apply() {
        OptionalInt value = this.currentInt();
        // When the text is invalid, the stored value is left as it was.
        if (value.isPresent()) {
            this.configValue.set(value.getAsInt());
        }
    }

    @Override
    public void resetToDefault() {
        // Only the box text changes here; the config is written later by apply().
        this.editBox().setValue(Integer.toString(this.configValue.getDefault()));
    }

    public EditBox editBox() {
        return (EditBox) this.widget;
    }

    public OptionalInt currentInt() {
        try {
            // Text such as "", "-" or "99999999999" (too big for an int) throws and becomes empty.
            // With min 0 and max 10, "12" parses but fails the range check below.
            int value = Integer.parseInt(this.editBox().getValue().trim());
            if (value < this.min || value > this.max) {
                return OptionalInt.empty();
            }
            return OptionalInt.of(value);
        } catch (NumberFormatException ignored) {
            return OptionalInt.empty();
        }
    }
}
