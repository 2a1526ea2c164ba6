/*
 * Builds the ContextPack for the companion: the persona, mind, game snapshot and output contract
 * pass through unchanged, while the stored memory summary and the newest raw turns are
 * privacy-filtered first, with the compaction policy setting how many turns are read.
 */
package com.renrevik.nekomusume.common.memory

import com.renrevik.nekomusume.common.companion.CompanionMind
import com.renrevik.nekomusume.common.persona.CompanionPersonaProfile

class DefaultContextPackBuilder(
    private val store: ConversationStore,
    private val privacyFilter: MemoryPrivacyFilter = DefaultMemoryPrivacyFilter(),
    private val policy: CompactionPolicy = DefaultCompactionPolicy(),
) : ContextPackBuilder {
    /**
     * Summary and turns are read by two separate store calls, so one may include an append the
     * other missed.
     */
    override fun build(
        persona: CompanionPersonaProfile,
        mind: CompanionMind,
        currentGameSnapshot: String,
        outputContract: String,
    ): ContextPack = ContextPack(
        persona = persona,
        mind = mind,
        currentGameSnapshot = currentGameSnapshot,
        memorySummary = privacyFilter.filterSummary(store.currentSummary()),
        recentRawTurns = privacyFilter.filterRecords(store.recent(policy.recentTurnLimit())),
        outputContract = outputContract,
    )
}
