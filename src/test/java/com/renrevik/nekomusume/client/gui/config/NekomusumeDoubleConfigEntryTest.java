/*
 * Checks NekomusumeDoubleConfigEntry: its box starts from the stored value and refuses characters
 * that cannot form a decimal. The entry counts as valid, changed or default only for a decimal
 * inside its inclusive range, and the config value is written only on apply.
 */
package com.renrevik.nekomusume.client.gui.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.client.gui.Font;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.common.ModConfigSpec;
import org.junit.jupiter.api.Test;

class NekomusumeDoubleConfigEntryTest {
    @Test
    void acceptsOnlyDecimalsWithinTheInclusiveRange() {
        ModConfigSpec.DoubleValue value = new ModConfigSpec.Builder().defineInRange("t", 0.7D, 0.0D, 2.0D);
        NekomusumeDoubleConfigEntry entry = new NekomusumeDoubleConfigEntry(new Font(), Component.literal("t"), value, 0.0D, 2.0D);
        assertEquals("0.7", entry.editBox().getValue());
        // The box refuses "1x3", so the old text stays.
        entry.editBox().setValue("1x3");
        assertEquals("0.7", entry.editBox().getValue());

        // Above the maximum, below the minimum, exponent form, a lone dot and empty text are all
        // typed in but invalid. None of them counts as changed or default, and apply leaves 0.7
        // stored.
        for (String text : new String[] {"2.01", "-0.1", "1e3", ".", ""}) {
            entry.editBox().setValue(text);
            assertFalse(entry.isValid() || entry.isChanged() || entry.isDefaultValue(), text);
            entry.apply();
            assertEquals(0.7D, value.get());
        }
        // The bounds themselves are accepted.
        entry.editBox().setValue("0");
        assertTrue(entry.isValid() && entry.isChanged());
        entry.editBox().setValue("2");
        entry.apply();
        assertEquals(2.0D, value.get());
        // After apply the row equals the stored 2, which is not the default 0.7.
        assertFalse(entry.isChanged() || entry.isDefaultValue());
        entry.resetToDefault();
        // The row is back at 0.7 but the stored value is still 2, so it counts as changed.
        assertTrue(entry.isDefaultValue() && entry.isChanged());
    }
}
