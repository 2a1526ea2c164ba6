/*
 * Builds a new memory summary by sending the compaction prompts, made from the snapshot and the
 * previous summary, to the external model.
 */
package com.renrevik.nekomusume.common.ai.http

import com.renrevik.nekomusume.common.ai.AiCompactionService
import com.renrevik.nekomusume.common.memory.CompactionSnapshot
import com.renrevik.nekomusume.common.memory.MemorySummary

class ExternalAiCompactionService(
    private val client: ExternalAiClient,
    private val promptProvider: ExternalAiPromptProvider,
) : AiCompactionService {
    override fun compact(snapshot: CompactionSnapshot, previousSummary: MemorySummary): MemorySummary {
        val raw = client.complete(
            listOf(
                ExternalAiMessage("system", promptProvider.compactionSystemPrompt()),
                ExternalAiMessage("user", promptProvider.compactionUserPrompt(snapshot, previousSummary)),
            ),
        )
        // Parsing gets the untrimmed reply together with the previous summary and the snapshot's
        // end revision.
        return ExternalAiJson.summaryFromAiText(raw, previousSummary, snapshot.endRevision)
    }
}
