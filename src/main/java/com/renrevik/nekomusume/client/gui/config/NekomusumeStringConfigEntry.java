/*
 * Edits a free-text config value through an edit box capped at a maximum length, 8192 characters
 * by default. The box text is the pending value, and it is compared with the stored and default
 * values by content. apply() writes the text back unchanged, and resetToDefault() only refills the
 * box.
 */
package com.renrevik.nekomusume.client.gui.config;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.common.ModConfigSpec;

public final class NekomusumeStringConfigEntry extends NekomusumeConfigValueEntry {
    public static final int DEFAULT_MAX_LENGTH = 8192;
    public final ModConfigSpec.ConfigValue<String> configValue;

    public NekomusumeStringConfigEntry(Font font, Component title, ModConfigSpec.ConfigValue<String> configValue) {
        this(font, title, configValue, DEFAULT_MAX_LENGTH);
    }

    public NekomusumeStringConfigEntry(Font font, Component title, ModConfigSpec.ConfigValue<String> configValue, int maxLength) {
        super(font, title, new EditBox(font, 0, 0, 150, 20, title));
        this.configValue = configValue;
        this.editBox().setMaxLength(maxLength);
        this.editBox().setValue(configValue.get());
    }

    @Override
    public boolean isValid() {
        // Any text counts as valid, including an empty string, so apply() always writes.
        return true;
    }

    @Override
    public boolean isChanged() {
        // equals compares content, so retyping the stored text reports no change.
        return !this.currentValue().equals(this.configValue.get());
    }

    @Override
    public boolean isDefaultValue() {
        return this.currentValue().equals(this.configValue.getDefault());
    }

    @Override
    public void apply() {
        this.configValue.set(this.currentValue());
    }

    @Override
    public void resetToDefault() {
        // The stored value stays as it is until apply() writes the box text.
        this.editBox().setValue(this.configValue.getDefault());
    }

    public EditBox editBox() {
        return (EditBox) this.widget;
    }

    public String currentValue() {
        return this.editBox().getValue();
    }
}
