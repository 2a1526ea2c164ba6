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
    void cyclesThroughEveryConstantFromTheStoredOneAndAppliesTheChoice() {
        ModConfigSpec.EnumValue<ExternalAiProtocol> value =
                new ModConfigSpec.Builder().defineEnum("p", ExternalAiProtocol.OPENAI_RESPONSES);
        NekomusumeEnumConfigEntry<ExternalAiProtocol> entry = new NekomusumeEnumConfigEntry<>(
                new Font(), Component.literal("Protocol"), value, ExternalAiProtocol.class, p -> Component.literal(p.name()));
        assertEquals("Protocol: OPENAI_RESPONSES", entry.enumWidget().getMessage().getString());
        entry.enumWidget().onPress();
        assertEquals(ExternalAiProtocol.MESSAGES, entry.currentValue());
        assertTrue(entry.isChanged() && !entry.isDefaultValue());
        entry.enumWidget().onPress();
        assertEquals(ExternalAiProtocol.OPENAI_CHAT_COMPLETIONS, entry.currentValue());
        entry.apply();
        assertEquals(ExternalAiProtocol.OPENAI_CHAT_COMPLETIONS, value.get());
        assertFalse(entry.isChanged());
        entry.resetToDefault();
        assertTrue(entry.isDefaultValue() && entry.isChanged());
        entry.enumWidget().onPress();
        assertEquals(ExternalAiProtocol.MESSAGES, entry.currentValue());
    }
}
