/*
 * Immutable bundle returned by a ContextPackBuilder: persona, CompanionMind, game snapshot, memory
 * summary, recent raw turns and output contract.
 */
package com.renrevik.nekomusume.common.memory

import com.renrevik.nekomusume.common.companion.CompanionMind
import com.renrevik.nekomusume.common.persona.CompanionPersonaProfile

data class ContextPack(
    val persona: CompanionPersonaProfile,
    val mind: CompanionMind,
    val currentGameSnapshot: String,
    val memorySummary: MemorySummary,
    val recentRawTurns: List<ConversationRecord>,
    val outputContract: String
)
