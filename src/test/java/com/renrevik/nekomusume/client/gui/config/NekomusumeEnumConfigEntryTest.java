/*
 * Checks NekomusumeEnumConfigEntry: the entry starts from the stored constant, not the default.
 * Pressing its widget changes only the row until apply writes it, and a reset to default counts as
 * a change.
 */
package com.renrevik.nekomusume.client.gui.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renrevik.nekomusume.common.ai.http.ExternalAiProtocol;
import net.minecraft.client.gui.Font;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.common.ModConfigSpec;
import org.junit.jupiter.api.Test;

class NekomusumeEnumConfigEntryTest {
    @Test
    void startsFromTheStoredValueAndWritesTheChoiceOnlyOnApply() {
        ModConfigSpec.EnumValue<ExternalAiProtocol> value =
                new ModConfigSpec.Builder().defineEnum("p", ExternalAiProtocol.OPENAI_RESPONSES);
        // Storing something other than the default lets the test tell the starting row apart from
        // the default.
        value.set(ExternalAiProtocol.MESSAGES);
        NekomusumeEnumConfigEntry<ExternalAiProtocol> entry = new NekomusumeEnumConfigEntry<>(
                new Font(), Component.literal("Protocol"), value, ExternalAiProtocol.class, p -> Component.literal(p.name()));
        assertEquals(ExternalAiProtocol.MESSAGES, entry.currentValue());
        assertFalse(entry.isChanged() || entry.isDefaultValue());
        // Pressing picks another constant in the row, while the stored value stays MESSAGES until
        // apply.
        entry.enumWidget().onPress();
        assertTrue(entry.isChanged());
        assertEquals(ExternalAiProtocol.MESSAGES, value.get());
        entry.apply();
        assertEquals(entry.currentValue(), value.get());
        assertFalse(entry.isChanged());
        // The row returns to OPENAI_RESPONSES, which differs from the applied value, so it counts
        // as changed.
        entry.resetToDefault();
        assertTrue(entry.isDefaultValue() && entry.isChanged());
    }
}
