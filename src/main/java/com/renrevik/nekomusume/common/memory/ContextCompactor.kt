/*
 * Contract for merging a compaction snapshot with the previous summary into a new one.
 */
package com.renrevik.nekomusume.common.memory

interface ContextCompactor {
    fun compact(snapshot: CompactionSnapshot, previousSummary: MemorySummary): MemorySummary
}
