package com.renrevik.nekomusume.common.memory

/**
 * Returns the summary that replaces previousSummary after folding in snapshot.
 */
interface ContextCompactor {
    fun compact(snapshot: com.renrevik.nekomusume.common.memory.CompactionSnapshot, previousSummary: com.renrevik.nekomusume.common.memory.MemorySummary): com.renrevik.nekomusume.common.memory.MemorySummary
}
