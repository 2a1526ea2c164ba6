/*
 * Revision-numbered log of conversation records kept alongside one MemorySummary. append returns
 * the record as stored, which can carry a different revision, and the Boolean from commitSummary
 * tells whether the new summary was accepted.
 */
package com.renrevik.nekomusume.common.memory

interface ConversationStore {
    fun append(record: ConversationRecord): ConversationRecord
    fun latestRevision(): Long
    fun readAfter(revisionExclusive: Long, limit: Int): List<ConversationRecord>
    fun readRange(startRevisionInclusive: Long, endRevisionInclusive: Long): List<ConversationRecord>
    fun recent(limit: Int): List<ConversationRecord>
    fun currentSummary(): MemorySummary
    fun commitSummary(summary: MemorySummary, expectedCompactedUntilRevision: Long): Boolean
}
