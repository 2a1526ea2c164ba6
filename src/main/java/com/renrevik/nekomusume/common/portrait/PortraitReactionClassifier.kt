/*
 * Chooses a portrait reaction state from an AI mood tag or a player message using prioritized
 * rules, without keeping any state. Rules are filtered to allowed states and ordered once. The
 * mood tag is checked first and the message only if no rule matches it. The companion normalizers
 * make tags and text comparable regardless of width, case and spacing.
 */
package com.renrevik.nekomusume.common.portrait

import java.text.Normalizer
import java.util.Locale

/**
 * 立绘情绪分类器。
 *
 * 不持有运行时状态，所有输入都是普通 Kotlin 对象。
 */
class PortraitReactionClassifier(
    private val allowedStates: Set<String> = DEFAULT_ALLOWED_STATES
) {
    /**
     * 按规则优先级返回第一条命中的情绪。
     *
     * 规则按 priority 降序、再按 id 排序；先用 AI 表情标签匹配，未命中时再匹配玩家消息中的关键词。
     */
    fun classify(
        playerMessage: String,
        aiMood: String?,
        rules: Collection<PortraitReactionRule>
    ): PortraitReactionResult {
        // Rules whose normalized state is not in allowedStates are dropped. Equal priorities are
        // ordered by id, so the same inputs always pick the same rule.
        val orderedRules = rules
            .asSequence()
            .filter { normalizeState(it.state) in allowedStates }
            .sortedWith(compareByDescending<PortraitReactionRule> { it.priority }.thenBy { it.id })
            .toList()

        val normalizedAiMood = normalizeToken(aiMood)
        if (normalizedAiMood.isNotBlank()) {
            // A mood match wins even when a keyword rule has higher priority or the player message
            // is empty.
            orderedRules.firstOrNull { rule ->
                rule.aiMoods.any { normalizeToken(it) == normalizedAiMood }
            }?.let { rule ->
                return PortraitReactionResult(
                    state = normalizeState(rule.state),
                    durationMillis = rule.effectiveDurationMillis(),
                    source = PortraitReactionSource.AI_MOOD,
                    ruleId = rule.id
                )
            }
        }

        val normalizedMessage = normalizeText(playerMessage)
        // A message of only whitespace normalizes to an empty string and yields no reaction.
        if (normalizedMessage.isBlank()) {
            return PortraitReactionResult.NONE
        }

        orderedRules.firstOrNull { rule -> rule.matchesText(normalizedMessage) }?.let { rule ->
            return PortraitReactionResult(
                state = normalizeState(rule.state),
                durationMillis = rule.effectiveDurationMillis(),
                source = PortraitReactionSource.KEYWORD,
                ruleId = rule.id
            )
        }

        return PortraitReactionResult.NONE
    }

    private fun PortraitReactionRule.matchesText(normalizedMessage: String): Boolean {
        // Any exclude term found in the message vetoes the rule, even if its keywords match.
        if (excludes.any { normalizedMessage.contains(normalizeText(it)) }) {
            return false
        }
        // When containsAll is set, every listed term must appear in the message.
        if (containsAll.isNotEmpty() && !containsAll.all { normalizedMessage.contains(normalizeText(it)) }) {
            return false
        }

        // Terms shorter than two characters after normalization are ignored, so a one-character
        // keyword never matches on its own.
        val anyKeywordMatched = keywords.any { normalizeText(it).length >= MIN_KEYWORD_LENGTH && normalizedMessage.contains(normalizeText(it)) } ||
            containsAny.any {
                val normalized = normalizeText(it)
                normalized.length >= MIN_KEYWORD_LENGTH && normalizedMessage.contains(normalized)
            }
        // A rule with only containsAll terms matches once they all appear. A rule with no
        // keywords, containsAny or containsAll terms never matches text.
        return anyKeywordMatched || containsAll.isNotEmpty()
    }

    companion object {
        @JvmField
        val DEFAULT_ALLOWED_STATES: Set<String> = setOf(
            "neutral", "happy", "worried", "sleepy", "wave_hello", "paw_cheer", "bow",
            "shy_sway", "listen", "thinking", "startled", "sleepy_stretch", "proud", "tail_sway"
        )

        private const val MIN_KEYWORD_LENGTH = 2

        @JvmStatic
        fun normalizeState(value: String?): String = normalizeToken(value)

        /**
         * Tags are trimmed and hyphens and spaces become underscores, so " Wave-Hello " becomes
         * "wave_hello".
         */
        @JvmStatic
        fun normalizeToken(value: String?): String = value.orEmpty()
            .normalizeUnicode()
            .trim()
            .lowercase(Locale.ROOT)
            .replace('-', '_')
            .replace(' ', '_')

        /**
         * NFKC folds full-width forms, and all whitespace is removed, so "Good  Morning" becomes
         * "goodmorning" and still matches across spacing.
         */
        @JvmStatic
        fun normalizeText(value: String?): String = value.orEmpty()
            .normalizeUnicode()
            .lowercase(Locale.ROOT)
            .replace(Regex("\\s+"), "")

        private fun String.normalizeUnicode(): String =
            Normalizer.normalize(this, Normalizer.Form.NFKC)
    }
}
