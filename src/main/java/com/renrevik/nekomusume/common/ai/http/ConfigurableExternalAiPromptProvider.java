/*
 * Builds the text of four prompts for an external AI: companion system, ambient user, compaction
 * system and compaction user. Each starts with user-editable text from a PromptSource. Except for
 * the compaction system prompt, blocks rendered from the current ContextPack, or from a compaction
 * snapshot and previous summary, are appended. These blocks pass through joinBlocks, which trims
 * them, drops empty ones and separates the rest with a blank line. Helpers flatten newlines, cap
 * long texts and print 'none' for missing values so each block keeps a stable shape.
 */
package com.renrevik.nekomusume.common.ai.http;

import com.renrevik.nekomusume.common.companion.CompanionMind;
import com.renrevik.nekomusume.common.config.NekomusumeConfig;
import com.renrevik.nekomusume.common.memory.CompactionSnapshot;
import com.renrevik.nekomusume.common.memory.ContextPack;
import com.renrevik.nekomusume.common.memory.ConversationRecord;
import com.renrevik.nekomusume.common.memory.MemorySummary;
import com.renrevik.nekomusume.common.persona.CompanionPersonaProfile;

import java.util.IllegalFormatException;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.function.Supplier;

/**
 * Prompt provider driven by shared AI prompt settings, with dynamic companion state still injected by the app.
 */
public final class ConfigurableExternalAiPromptProvider implements ExternalAiPromptProvider {
    /**
     * Supplies the editable base prompts and language settings. It is queried again every time a
     * prompt is built.
     */
    private final PromptSource promptSource;
    /**
     * Yields a language tag such as en-US. It is consulted only when the source gives no reply
     * language.
     */
    private final Supplier<String> languageCodeSupplier;

    /**
     * Defaults to the config-backed source and the JVM default locale's tag.
     */
    public ConfigurableExternalAiPromptProvider() {
        this(new ForgeConfigPromptSource(), () -> Locale.getDefault().toLanguageTag());
    }

    public ConfigurableExternalAiPromptProvider(PromptSource promptSource, Supplier<String> languageCodeSupplier) {
        this.promptSource = Objects.requireNonNull(promptSource, "promptSource");
        this.languageCodeSupplier = Objects.requireNonNull(languageCodeSupplier, "languageCodeSupplier");
    }

    /**
     * Blocks appear in a fixed order: base prompt, reply language, persona, mind, memory summary,
     * recent turns, game snapshot, output contract. A blank base prompt or language line is
     * dropped rather than leaving an empty gap.
     */
    @Override
    public String companionSystemPrompt(ContextPack contextPack) {
        Objects.requireNonNull(contextPack, "contextPack");
        // User-editable instructions stay at the front; dynamic companion state is always appended after them.
        return joinBlocks(
                promptSource.companionSystemPrompt(),
                replyLanguageInstruction(),
                personaBlock(contextPack.getPersona()),
                mindBlock(contextPack.getMind()),
                memorySummaryBlock("Memory summary", contextPack.getMemorySummary()),
                recentTurnsBlock(contextPack.getRecentRawTurns()),
                titledBlock("Current game snapshot", contextPack.getCurrentGameSnapshot()),
                titledBlock("Output contract", contextPack.getOutputContract())
        );
    }

    /**
     * Has no reply-language, persona, mind or memory blocks; it only adds the game snapshot and
     * output contract after the base text.
     */
    @Override
    public String ambientUserPrompt(ContextPack contextPack) {
        Objects.requireNonNull(contextPack, "contextPack");
        return joinBlocks(
                promptSource.ambientUserPrompt(),
                titledBlock("Current game snapshot", contextPack.getCurrentGameSnapshot()),
                titledBlock("Output contract", contextPack.getOutputContract())
        );
    }

    /**
     * Returned exactly as the source gives it. It does not pass through joinBlocks, so it is
     * neither trimmed nor given extra blocks.
     */
    @Override
    public String compactionSystemPrompt() {
        return promptSource.compactionSystemPrompt();
    }

    /**
     * Both arguments are required. The previous summary is rendered with the same layout as the
     * companion prompt's summary, only under a different title.
     */
    @Override
    public String compactionUserPrompt(CompactionSnapshot snapshot, MemorySummary previousSummary) {
        Objects.requireNonNull(snapshot, "snapshot");
        Objects.requireNonNull(previousSummary, "previousSummary");
        return joinBlocks(
                promptSource.compactionUserPrompt(),
                memorySummaryBlock("Previous memory summary", previousSummary),
                compactionSnapshotBlock(snapshot)
        );
    }

    /**
     * Returns an empty string when neither a configured nor an inferred language exists, and
     * joinBlocks then skips it.
     */
    private String replyLanguageInstruction() {
        String language = firstNonBlank(promptSource.replyLanguage(), inferredLanguageName());
        if (language.isBlank()) {
            return "";
        }
        // A null or blank configured template falls back to the default template constant.
        String template = nullToBlank(promptSource.replyLanguageInstructionTemplate()).isBlank()
                ? NekomusumeConfig.DEFAULT_REPLY_LANGUAGE_INSTRUCTION_TEMPLATE
                : promptSource.replyLanguageInstructionTemplate();
        // Without a %s or positional %n$s placeholder, the language is appended instead. Template
        // 'Reply in ' with 'English' gives 'Reply in English'.
        if (!template.contains("%s") && !template.matches(".*%\\d+\\$s.*")) {
            return template + language;
        }
        try {
            return String.format(Locale.ROOT, template, language);
        } catch (IllegalFormatException ignored) {
            // A template that String.format rejects, such as one with a stray %d, falls back to
            // plain concatenation instead of failing the whole prompt.
            return template + language;
        }
    }

    /**
     * Maps a language tag to that language's own name. Underscores become hyphens first, so zh_CN
     * parses like zh-CN and yields 中文.
     */
    private String inferredLanguageName() {
        String languageCode = nullToBlank(languageCodeSupplier.get()).trim();
        if (languageCode.isEmpty()) {
            return "";
        }
        Locale locale = Locale.forLanguageTag(languageCode.replace('_', '-'));
        // Common languages get fixed native names that do not depend on the JVM's locale data.
        return switch (locale.getLanguage()) {
            case "zh" -> "中文";
            case "en" -> "English";
            case "ja" -> "日本語";
            case "ko" -> "한국어";
            case "fr" -> "Français";
            case "de" -> "Deutsch";
            case "es" -> "Español";
            case "pt" -> "Português";
            case "ru" -> "Русский";
            case "it" -> "Italiano";
            // For other languages, the name is taken in that language itself. If it is blank or
            // just repeats the code, the trimmed original tag is returned, so a tag Java cannot
            // name comes back unchanged.
            default -> {
                String displayLanguage = locale.getDisplayLanguage(locale);
                yield displayLanguage.isBlank() || displayLanguage.equals(locale.getLanguage()) ? languageCode : displayLanguage;
            }
        };
    }

    /**
     * Text fields print 'none' when blank or null; the four permission flags print their values
     * directly.
     */
    private static String personaBlock(CompanionPersonaProfile persona) {
        return joinLines(
                "Persona:",
                "- nickname: " + fallback(persona.getNickname()),
                "- closeness: " + fallback(persona.getCloseness()),
                "- tone: " + fallback(persona.getTone()),
                "- verbosity: " + fallback(persona.getVerbosity()),
                "- allow intimate expression: " + persona.getAllowIntimateExpression(),
                "- allow teasing: " + persona.getAllowTeasing(),
                "- allow proactive care: " + persona.getAllowProactiveCare(),
                "- require approval for stable memory: " + persona.getRequireApprovalForStableMemory()
        );
    }

    /**
     * Mood and presence mode print enum constant names. The four scores use two decimals, so 0.5
     * prints 0.50. Only the presence of a memory summary is shown, not its content.
     */
    private static String mindBlock(CompanionMind mind) {
        return joinLines(
                "Mind:",
                "- mood: " + mind.getMood().name(),
                "- presence mode: " + mind.getPresenceMode().name(),
                "- alertness: " + formatDecimal(mind.getAlertness()),
                "- comfort: " + formatDecimal(mind.getComfort()),
                "- affinity: " + formatDecimal(mind.getAffinity()),
                "- boundary: " + formatDecimal(mind.getBoundary()),
                "- carries memory summary: " + mind.getMemorySummary().isPresent()
        );
    }

    /**
     * Shared by the companion and compaction prompts under different titles. Text fields fall back
     * to 'none', and list fields are joined with '; '.
     */
    private static String memorySummaryBlock(String title, MemorySummary summary) {
        return joinLines(
                title + ":",
                "- relationship: " + fallback(summary.getRelationshipSummary()),
                "- recent episode: " + fallback(summary.getRecentEpisodeSummary()),
                "- mood carryover: " + fallback(summary.getMoodCarryover()),
                "- stable facts: " + formatList(summary.getStableFacts()),
                "- open threads: " + formatList(summary.getOpenThreads()),
                "- player preferences: " + formatList(summary.getPlayerPreferences()),
                "- manifestation hints: " + formatList(summary.getManifestationHints()),
                "- privacy notes: " + formatList(summary.getPrivacyNotes()),
                "- compacted until revision: " + summary.getCompactedUntilRevision()
        );
    }

    /**
     * An empty list still produces the heading with '- none', so the block is never dropped.
     */
    private static String recentTurnsBlock(List<ConversationRecord> recentRawTurns) {
        if (recentRawTurns.isEmpty()) {
            return "Recent raw turns:\n- none";
        }
        StringBuilder builder = new StringBuilder("Recent raw turns:");
        for (ConversationRecord record : recentRawTurns) {
            // Each turn is rendered as '- [revision] KIND from source: content'. The content is
            // flattened to one line and capped at 360 characters.
            builder.append("\n- [")
                    .append(record.getRevision())
                    .append("] ")
                    .append(record.getKind().name())
                    .append(" from ")
                    .append(record.getSource())
                    .append(": ")
                    .append(truncate(normalizeWhitespace(record.getContent()), 360));
        }
        return builder.toString();
    }

    /**
     * An empty snapshot still reports its revision range, with 'records: none'.
     */
    private static String compactionSnapshotBlock(CompactionSnapshot snapshot) {
        if (snapshot.getRecords().isEmpty()) {
            return joinLines(
                    "Compaction snapshot:",
                    "- start revision: " + snapshot.getStartRevision(),
                    "- end revision: " + snapshot.getEndRevision(),
                    "- records: none"
            );
        }
        StringBuilder builder = new StringBuilder("Compaction snapshot:")
                .append("\n- start revision: ").append(snapshot.getStartRevision())
                .append("\n- end revision: ").append(snapshot.getEndRevision())
                .append("\n- records:");
        // Records are indented one level deeper than in recentTurnsBlock and otherwise use the
        // same line format and 360-character cap.
        for (ConversationRecord record : snapshot.getRecords()) {
            builder.append("\n  - [")
                    .append(record.getRevision())
                    .append("] ")
                    .append(record.getKind().name())
                    .append(" from ")
                    .append(record.getSource())
                    .append(": ")
                    .append(truncate(normalizeWhitespace(record.getContent()), 360));
        }
        return builder.toString();
    }

    /**
     * A null or blank value prints 'none', so a heading never appears without content.
     */
    private static String titledBlock(String title, String value) {
        return title + ":\n" + fallback(value);
    }

    /**
     * Null and whitespace-only blocks are skipped, so no blank gaps appear. With no nonblank
     * blocks the result is an empty string.
     */
    private static String joinBlocks(String... blocks) {
        StringBuilder builder = new StringBuilder();
        for (String block : blocks) {
            String normalized = nullToBlank(block).trim();
            if (normalized.isEmpty()) {
                continue;
            }
            // The separator is added only between blocks, never before the first or after the
            // last.
            if (builder.length() > 0) {
                builder.append("\n\n");
            }
            builder.append(normalized);
        }
        return builder.toString();
    }

    private static String joinLines(String... lines) {
        return String.join("\n", lines);
    }

    /**
     * Both values are trimmed. The second, which may be empty, is used only when the first is
     * blank.
     */
    private static String firstNonBlank(String first, String second) {
        String firstValue = nullToBlank(first).trim();
        return firstValue.isEmpty() ? nullToBlank(second).trim() : firstValue;
    }

    private static String formatDecimal(double value) {
        return String.format(Locale.ROOT, "%.2f", value);
    }

    /**
     * Each entry is flattened and capped at 180 characters, and entries left blank are dropped. If
     * none remain, the result is 'none', just as for an empty list.
     */
    private static String formatList(List<String> values) {
        if (values.isEmpty()) {
            return "none";
        }
        return values.stream()
                .map(ConfigurableExternalAiPromptProvider::normalizeWhitespace)
                .map(value -> truncate(value, 180))
                .filter(value -> !value.isBlank())
                .reduce((left, right) -> left + "; " + right)
                .orElse("none");
    }

    private static String fallback(String value) {
        String normalized = nullToBlank(value).trim();
        return normalized.isEmpty() ? "none" : normalized;
    }

    /**
     * Replaces CR and LF one for one with spaces, so a CRLF pair becomes two spaces; tabs and runs
     * of spaces are left as they are.
     */
    private static String normalizeWhitespace(String value) {
        return nullToBlank(value).replace('\n', ' ').replace('\r', ' ').trim();
    }

    /**
     * Values no longer than maxLength are returned unchanged. Longer ones keep maxLength - 3
     * characters plus '...', so 400 characters with limit 360 become 357 plus the ellipsis.
     */
    private static String truncate(String value, int maxLength) {
        if (value.length() <= maxLength) {
            return value;
        }
        return value.substring(0, Math.max(0, maxLength - 3)) + "...";
    }

    private static String nullToBlank(String value) {
        return value == null ? "" : value;
    }

    /**
     * User-editable prompt source. Implement this interface to read prompts from any storage.
     */
    public interface PromptSource {
        String companionSystemPrompt();

        String ambientUserPrompt();

        String compactionSystemPrompt();

        String compactionUserPrompt();

        /**
         * A null or blank reply language makes the provider infer one from the language code
         * supplier.
         */
        String replyLanguage();

        /**
         * May contain %s or a positional %1$s for the language. A null or blank template falls
         * back to the config default.
         */
        String replyLanguageInstructionTemplate();
    }

    /**
     * Reads prompt overrides from {@link NekomusumeConfig}.
     */
    public static final class ForgeConfigPromptSource implements PromptSource {
        /**
         * Each getter calls get() on its config entry every time, and this class keeps no copy of
         * the value.
         */
        @Override
        public String companionSystemPrompt() {
            return NekomusumeConfig.AI_PROMPT_COMPANION_SYSTEM.get();
        }

        @Override
        public String ambientUserPrompt() {
            return NekomusumeConfig.AI_PROMPT_AMBIENT_USER.get();
        }

        @Override
        public String compactionSystemPrompt() {
            return NekomusumeConfig.AI_PROMPT_COMPACTION_SYSTEM.get();
        }

        @Override
        public String compactionUserPrompt() {
            return NekomusumeConfig.AI_PROMPT_COMPACTION_USER.get();
        }

        @Override
        public String replyLanguage() {
            return NekomusumeConfig.AI_PROMPT_REPLY_LANGUAGE.get();
        }

        @Override
        public String replyLanguageInstructionTemplate() {
            return NekomusumeConfig.AI_PROMPT_REPLY_LANGUAGE_INSTRUCTION_TEMPLATE.get();
        }
    }
}
