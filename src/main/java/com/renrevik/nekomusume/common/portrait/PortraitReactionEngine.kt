/*
 * Adds per-rule cooldowns on top of the classifier. Rules still cooling down are removed before
 * classification, and the winning rule's time is recorded. Calls are synchronized because they
 * share one timestamp map.
 */
package com.renrevik.nekomusume.common.portrait

import java.util.LinkedHashMap

/**
 * 立绘反应引擎。
 *
 * 分类器保持纯逻辑，这里集中维护运行时冷却状态。方法 synchronized，
 * 避免并发改动同一个 Map；不起线程、不读写磁盘。
 */
class PortraitReactionEngine(
    private val classifier: PortraitReactionClassifier = PortraitReactionClassifier()
) {
    /**
     * Last match time per rule id. Rules that share an id also share a cooldown.
     */
    private val lastUsedMillisByRule = LinkedHashMap<String, Long>()

    @Synchronized
    fun classify(
        playerMessage: String,
        aiMood: String?,
        rules: Collection<PortraitReactionRule>,
        nowMillis: Long = System.currentTimeMillis()
    ): PortraitReactionResult {
        val eligibleRules = rules.filter { rule ->
            val lastUsed = lastUsedMillisByRule[rule.id]
            // With a 5000 ms cooldown last used at 1000, the rule is eligible again from 6000. A
            // negative cooldown counts as zero.
            lastUsed == null || nowMillis - lastUsed >= rule.cooldownMillis.coerceAtLeast(0L)
        }
        val result = classifier.classify(playerMessage, aiMood, eligibleRules)
        if (result.matched() && result.ruleId.isNotBlank()) {
            // Only the winning rule is stamped, so the other rules' cooldowns are unaffected.
            lastUsedMillisByRule[result.ruleId] = nowMillis
        }
        return result
    }

    @Synchronized
    fun clearCooldowns() {
        lastUsedMillisByRule.clear()
    }
}
