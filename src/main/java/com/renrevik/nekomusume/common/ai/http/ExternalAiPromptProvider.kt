/*
 * Supplies prompt text: a system prompt and an ambient user prompt built from a ContextPack, and a
 * system and user prompt for compacting a snapshot against the previous MemorySummary.
 */
package com.renrevik.nekomusume.common.ai.http

import com.renrevik.nekomusume.common.memory.CompactionSnapshot
import com.renrevik.nekomusume.common.memory.ContextPack
import com.renrevik.nekomusume.common.memory.MemorySummary

interface ExternalAiPromptProvider {

    fun companionSystemPrompt(contextPack: ContextPack): String

    fun ambientUserPrompt(contextPack: ContextPack): String

    fun compactionSystemPrompt(): String

    fun compactionUserPrompt(
        snapshot: CompactionSnapshot,
        previousSummary: MemorySummary
    ): String
}
