/*
 * Describes one portrait reaction rule: its match word lists, AI moods, priority, duration and
 * cooldown.
 */
package com.renrevik.nekomusume.common.portrait

import kotlin.ranges.coerceAtLeast

data class PortraitReactionRule(
    val id: String,
    val state: String,
    val priority: Int = 0,
    val durationMillis: Long = DEFAULT_DURATION_MILLIS,
    val cooldownMillis: Long = DEFAULT_COOLDOWN_MILLIS,
    val keywords: List<String> = emptyList(),
    val containsAny: List<String> = emptyList(),
    val containsAll: List<String> = emptyList(),
    val excludes: List<String> = emptyList(),
    val aiMoods: List<String> = emptyList()
) {
    init {
        // A blank id or state throws IllegalArgumentException at construction, so no rule yields a
        // blank state.
        require(id.isNotBlank()) { "Portrait reaction rule id may not be blank." }
        require(state.isNotBlank()) { "Portrait reaction rule state may not be blank." }
    }

    /**
     * Floors the duration at MIN_DURATION_MILLIS: 100 becomes 250, and 3000 stays 3000.
     */
    fun effectiveDurationMillis(): Long = durationMillis.coerceAtLeast(MIN_DURATION_MILLIS)

    companion object {
        const val DEFAULT_DURATION_MILLIS = 3000L
        const val DEFAULT_COOLDOWN_MILLIS = 0L
        const val MIN_DURATION_MILLIS = 250L
    }
}
