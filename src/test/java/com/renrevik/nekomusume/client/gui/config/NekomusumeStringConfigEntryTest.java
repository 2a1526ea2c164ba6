/*
 * Checks NekomusumeStringConfigEntry: typed text, including a trailing space, stays in the row
 * untrimmed and reaches the config value only on apply. Resetting puts the default back into the
 * row.
 */
package com.renrevik.nekomusume.client.gui.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.client.gui.Font;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.common.ModConfigSpec;
import org.junit.jupiter.api.Test;

class NekomusumeStringConfigEntryTest {
    @Test
    void typedTextIsKeptUntrimmedAndWrittenOnlyOnApply() {
        ModConfigSpec.ConfigValue<String> value = new ModConfigSpec.Builder().define("s", "abc");
        NekomusumeStringConfigEntry entry = new NekomusumeStringConfigEntry(new Font(), Component.literal("s"), value);
        // The box only takes typed characters while focused. They go in at the cursor, after
        // "abc".
        entry.editBox().setFocused(true);
        for (char c : "de ".toCharArray()) {
            entry.editBox().charTyped(c, 0);
        }
        assertEquals("abcde ", entry.currentValue());
        assertTrue(entry.isValid() && entry.isChanged() && !entry.isDefaultValue());
        // Typing alone does not touch the stored value.
        assertEquals("abc", value.get());
        entry.apply();
        assertEquals("abcde ", value.get());
        entry.resetToDefault();
        assertEquals("abc", entry.currentValue());
        // The row is "abc" again, but "abcde " is stored, so it counts as changed.
        assertTrue(entry.isDefaultValue() && entry.isChanged());
    }
}
