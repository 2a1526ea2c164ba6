/*
 * Declares compaction: given a snapshot and the previous memory summary, an implementation returns
 * a memory summary.
 */
package com.renrevik.nekomusume.common.ai

import com.renrevik.nekomusume.common.memory.CompactionSnapshot
import com.renrevik.nekomusume.common.memory.MemorySummary

public interface AiCompactionService {
    public fun compact(snapshot: CompactionSnapshot, previousSummary: MemorySummary): MemorySummary
}
