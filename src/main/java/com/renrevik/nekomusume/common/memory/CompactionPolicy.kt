package com.renrevik.nekomusume.common.memory

/**
 * Decides whether a store should be compacted and sets record limits.
 */
interface CompactionPolicy {
    fun shouldCompact(store: ConversationStore): Boolean

    fun recentTurnLimit(): Int

    fun snapshotRecordLimit(): Int
}
