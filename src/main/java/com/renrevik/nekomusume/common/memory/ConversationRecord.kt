/*
 * One stored conversation entry. The with-helpers return copies, so a store can assign a revision
 * or mark compaction without changing the caller's record.
 */
package com.renrevik.nekomusume.common.memory

data class ConversationRecord(
    val revision: Long,
    val timestampMillis: Long,
    val kind: ConversationRecordKind,
    val source: String,
    val privacyLevel: String,
    val content: String,
    val worldKey: String,
    val sessionId: String,
    val compacted: Boolean
) {
    fun withRevision(nextRevision: Long): ConversationRecord = copy(revision = nextRevision)

    fun withCompacted(nextCompacted: Boolean): ConversationRecord = copy(compacted = nextCompacted)
}
