/*
 * Checks NekomusumeIntegerConfigEntry: the box starts from the stored value and refuses non-digit
 * text. Only whole numbers inside the entry's own inclusive bounds count as valid, and the config
 * value is written only on apply.
 */
package com.renrevik.nekomusume.client.gui.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.client.gui.Font;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.common.ModConfigSpec;
import org.junit.jupiter.api.Test;

class NekomusumeIntegerConfigEntryTest {
    @Test
    void acceptsOnlyWholeNumbersWithinTheInclusiveRange() {
        ModConfigSpec.IntValue value = new ModConfigSpec.Builder().defineInRange("n", 15, 0, 100);
        // The entry's range 10–20 is narrower than the spec's 0–100, and the entry's range is the
        // one enforced.
        NekomusumeIntegerConfigEntry entry = new NekomusumeIntegerConfigEntry(new Font(), Component.literal("n"), value, 10, 20);
        assertEquals("15", entry.editBox().getValue());
        entry.editBox().setValue("1a");
        // The box refuses "1a", so "15" stays.
        assertEquals("15", entry.editBox().getValue());

        // 9 and 21 fall just outside 10–20 though the spec would allow them. Empty text and a lone
        // minus are incomplete. None of them is written.
        for (String text : new String[] {"9", "21", "", "-"}) {
            entry.editBox().setValue(text);
            assertFalse(entry.isValid() || entry.isChanged() || entry.isDefaultValue(), text);
            entry.apply();
            assertEquals(15, value.get());
        }
        // Both bounds are accepted.
        entry.editBox().setValue("10");
        assertTrue(entry.isValid() && entry.isChanged());
        entry.editBox().setValue("20");
        assertTrue(entry.isValid() && entry.isChanged());
        entry.apply();
        assertEquals(20, value.get());
        // After apply the row equals the stored 20, which is not the default 15.
        assertFalse(entry.isChanged() || entry.isDefaultValue());
        entry.resetToDefault();
        assertTrue(entry.isDefaultValue() && entry.isChanged());
    }
}
