package com.renrevik.nekomusume.client.gui.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.client.gui.Font;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.common.ModConfigSpec;
import org.junit.jupiter.api.Test;

class NekomusumeStringConfigEntryTest {
    @Test
    void textIsCappedAtItsMaxLengthAndAppliedAsTyped() {
        ModConfigSpec.ConfigValue<String> value = new ModConfigSpec.Builder().define("s", "abc");
        NekomusumeStringConfigEntry entry = new NekomusumeStringConfigEntry(new Font(), Component.literal("s"), value, 5);
        entry.editBox().setFocused(true);
        for (char c : "def ".toCharArray()) {
            entry.editBox().charTyped(c, 0);
        }
        assertEquals("abcde", entry.currentValue());
        assertTrue(entry.isValid() && entry.isChanged() && !entry.isDefaultValue());
        entry.apply();
        assertEquals("abcde", value.get());
        entry.resetToDefault();
        assertEquals("abc", entry.currentValue());
        assertTrue(entry.isDefaultValue() && entry.isChanged());

        ModConfigSpec.ConfigValue<String> longValue = new ModConfigSpec.Builder().define("p", "x".repeat(9000));
        assertEquals(NekomusumeStringConfigEntry.DEFAULT_MAX_LENGTH,
                new NekomusumeStringConfigEntry(new Font(), Component.literal("p"), longValue).currentValue().length());
        assertFalse(new NekomusumeStringConfigEntry(new Font(), Component.literal("p"), longValue, 9000).isChanged());
    }
}
