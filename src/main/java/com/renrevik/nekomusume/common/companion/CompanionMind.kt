/*
 * Immutable snapshot of a companion's mood, presence, four numeric levels and an optional memory
 * summary, with a shared all-defaults instance.
 */
package com.renrevik.nekomusume.common.companion

import com.renrevik.nekomusume.common.memory.MemorySummary
import java.util.Optional

data class CompanionMind(
    val mood: CompanionMood = CompanionMood.QUIET,
    val presenceMode: PresenceMode = PresenceMode.PORTRAIT,
    val alertness: Double = 0.0,
    val comfort: Double = 0.5,
    val affinity: Double = 0.0,
    val boundary: Double = 1.0,
    val memorySummary: Optional<MemorySummary> = Optional.empty(),
) {
    companion object {
        /**
         * Exposes DEFAULT as a static field for Java callers.
         */
        @JvmField
        val DEFAULT: CompanionMind = CompanionMind()
    }
}
