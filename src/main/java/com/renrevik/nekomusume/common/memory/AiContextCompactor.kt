/*
 * Compacts conversation history into a MemorySummary through an AI service, and falls back to
 * another compactor when the service throws or returns null.
 */
package com.renrevik.nekomusume.common.memory

import com.renrevik.nekomusume.common.ai.AiCompactionService

class AiContextCompactor(
    private val service: AiCompactionService,
    private val fallback: ContextCompactor = TemplateContextCompactor(),
) : ContextCompactor {
    override fun compact(
        snapshot: CompactionSnapshot,
        previousSummary: MemorySummary,
    ): MemorySummary {
        // Only the AI result is stamped with the snapshot's end revision; the fallback's summary
        // is returned as it comes.
        return runCatching { service.compact(snapshot, previousSummary) }
            .getOrNull()
            ?.withCompactedUntilRevision(snapshot.endRevision)
            ?: fallback.compact(snapshot, previousSummary)
    }
}
