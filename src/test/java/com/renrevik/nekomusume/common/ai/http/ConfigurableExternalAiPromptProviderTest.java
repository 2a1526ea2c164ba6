/*
 * Checks how ConfigurableExternalAiPromptProvider builds the companion, ambient and compaction
 * prompts from a PromptSource and a supplier of the client language code. One shared ContextPack
 * holds fixed inputs: a snapshot string, a summary with a blank stable fact, one over-long player
 * turn and an output contract. Because those inputs never change, each assertion can compare exact
 * text and block order.
 */
package com.renrevik.nekomusume.common.ai.http;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renrevik.nekomusume.common.companion.CompanionMind;
import com.renrevik.nekomusume.common.memory.CompactionSnapshot;
import com.renrevik.nekomusume.common.memory.ContextPack;
import com.renrevik.nekomusume.common.memory.ConversationRecord;
import com.renrevik.nekomusume.common.memory.ConversationRecordKind;
import com.renrevik.nekomusume.common.memory.MemorySummary;
import com.renrevik.nekomusume.common.persona.CompanionPersonaProfile;
import java.util.List;
import org.junit.jupiter.api.Test;

class ConfigurableExternalAiPromptProviderTest {
    /**
     * The record's accessors implement PromptSource, so each test sets every prompt string
     * directly.
     */
    record Source(String companionSystemPrompt, String ambientUserPrompt, String compactionSystemPrompt,
                  String compactionUserPrompt, String replyLanguage, String replyLanguageInstructionTemplate)
            implements ConfigurableExternalAiPromptProvider.PromptSource {
    }

    /**
     * The content is 409 characters with a newline, so it is used to show both how the newline is
     * flattened and how long turns are truncated.
     */
    private static final ConversationRecord LONG_TURN = new ConversationRecord(7, 0, ConversationRecordKind.PLAYER_MESSAGE,
            "dialog_panel", "local", "line one\n" + "x".repeat(400), "w", "s", false);
    /**
     * The blank stable fact and the compacted revision 2 are there to show that blank facts are
     * dropped and how the revision line is printed.
     */
    private static final ContextPack PACK = new ContextPack(CompanionPersonaProfile.DEFAULT, CompanionMind.DEFAULT, "snap",
            new MemorySummary("", "", List.of("a", " ", "b"), List.of(), "", List.of(), List.of(), List.of(), 2), List.of(LONG_TURN), "contract");

    /**
     * Only the system prompt, reply language and instruction template vary here; the lambda
     * supplies the client language code, and the other prompt strings stay empty.
     */
    private static String companion(String system, String language, String template, String code) {
        return new ConfigurableExternalAiPromptProvider(new Source(system, "", "", "", language, template), () -> code)
                .companionSystemPrompt(PACK);
    }

    @Test
    void replyLanguageComesFromConfigOrTheClientLanguage() {
        // With no configured language and no template, the client code zh_CN gives the provider's
        // built-in Chinese instruction, placed between the system prompt and the persona block.
        assertTrue(companion("Be a cat.", "", "", "zh_CN").startsWith("Be a cat.\n\n使用中文语言回复。\n\nPersona:\n"));
        // The lower-case code ja_jp still maps to a language name, which fills the %s, so code
        // case does not matter.
        assertTrue(companion("", "", "Reply in %s.", "ja_jp").startsWith("Reply in 日本語.\n\nPersona:"));
        // A configured language wins over the client code, and a positional %1$s is filled as
        // well.
        assertTrue(companion("", "English", "Reply in %1$s only.", "zh_cn").startsWith("Reply in English only."));
        // A template without a placeholder gets the language appended directly.
        assertTrue(companion("", "English", "Reply in ", "").startsWith("Reply in English\n\n"));
        // This template is not formatted; it is kept as written and the language is appended after
        // it.
        assertTrue(companion("", "English", "%d %s", "").startsWith("%d %sEnglish\n\n"));
        // With neither a configured language nor a client code, no instruction line is written
        // even though a template is set.
        assertTrue(companion("", "", "Reply in %s.", "").startsWith("Persona:\n- nickname: none\n- closeness: natural"));
    }

    @Test
    void blocksComeInOrderWithBlanksDroppedAndTurnsTruncated() {
        // With every source string empty, the prompt has no system text and no language line.
        String prompt = companion("", "", "", "");
        String turn = "- [7] PLAYER_MESSAGE from dialog_panel: line one " + "x".repeat(348) + "...";
        // Empty summary fields print as none, and the blank fact is dropped before the rest are
        // joined with "; ".
        assertTrue(prompt.contains("Memory summary:\n- relationship: none\n- recent episode: none\n- mood carryover: none\n- stable facts: a; b\n"), prompt);
        // A turn prints as "- [revision] KIND from source: content". Here the content is cut to
        // 357 characters (9 + 348) followed by "...".
        assertTrue(prompt.contains("- compacted until revision: 2\n\nRecent raw turns:\n" + turn + "\n\nCurrent game snapshot:\nsnap\n\nOutput contract:\ncontract"), prompt);
        ConfigurableExternalAiPromptProvider provider = new ConfigurableExternalAiPromptProvider(new Source("", "  Look around. ", "sys", "Update.", "", ""), () -> "en_us");
        // The ambient prompt trims the configured text and carries only the snapshot and contract,
        // with no persona, summary or turns.
        assertEquals("Look around.\n\nCurrent game snapshot:\nsnap\n\nOutput contract:\ncontract", provider.ambientUserPrompt(PACK));
        String compaction = provider.compactionUserPrompt(new CompactionSnapshot(7, 9, List.of(LONG_TURN)), MemorySummary.EMPTY);
        assertTrue(compaction.startsWith("Update.\n\nPrevious memory summary:\n- relationship: none"), compaction);
        // Snapshot records are indented two spaces and use the same truncated turn format.
        assertTrue(compaction.endsWith("Compaction snapshot:\n- start revision: 7\n- end revision: 9\n- records:\n  " + turn), compaction);
    }
}
