/*
 * Immutable memory summary whose fields all default to empty or zero; compactedUntilRevision marks
 * the last conversation revision already folded in.
 */
package com.renrevik.nekomusume.common.memory

data class MemorySummary(
    val relationshipSummary: String = "",
    val recentEpisodeSummary: String = "",
    val stableFacts: List<String> = emptyList(),
    val openThreads: List<String> = emptyList(),
    val moodCarryover: String = "",
    val playerPreferences: List<String> = emptyList(),
    val manifestationHints: List<String> = emptyList(),
    val privacyNotes: List<String> = emptyList(),
    val compactedUntilRevision: Long = 0L
) {
    /**
     * Returns a copy with only the revision changed, leaving this instance untouched.
     */
    fun withCompactedUntilRevision(revision: Long): MemorySummary {
        return copy(compactedUntilRevision = revision)
    }

    companion object {
        @JvmField
        val EMPTY = MemorySummary()
    }
}
