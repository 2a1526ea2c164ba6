package com.renrevik.nekomusume.common.memory

/**
 * Records between two revisions, handed to a compactor in one pass.
 */
data class CompactionSnapshot(
    val startRevision: Long,
    val endRevision: Long,
    val records: List<ConversationRecord>,
)
