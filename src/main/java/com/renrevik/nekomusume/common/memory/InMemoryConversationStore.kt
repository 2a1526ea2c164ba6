/*
 * Keeps conversation records in a list in the order they were appended, with the revision of each
 * one set one above the last. It also holds one memory summary, and the point up to which that
 * summary has been compacted can only move forward. Every method is synchronized on the store, so
 * concurrent reads and writes run one at a time.
 */
package com.renrevik.nekomusume.common.memory

class InMemoryConversationStore : ConversationStore {
    private val records = mutableListOf<ConversationRecord>()
    private var summary = MemorySummary.EMPTY
    private var latestRevision = 0L

    @Synchronized
    override fun append(record: ConversationRecord): ConversationRecord {
        // Revisions start at 1 and rise by one per append, so list order equals revision order.
        val stored = record.withRevision(latestRevision + 1)
        records += stored
        latestRevision = stored.revision
        return stored
    }

    @Synchronized
    override fun latestRevision(): Long = latestRevision

    /**
     * A limit of zero or less returns every later record; with revisions 1 to 5, readAfter(2, 2)
     * gives 3 and 4.
     */
    @Synchronized
    override fun readAfter(revisionExclusive: Long, limit: Int): List<ConversationRecord> =
        records.asSequence()
            .filter { it.revision > revisionExclusive }
            .let { sequence -> if (limit > 0) sequence.take(limit) else sequence }
            .toList()

    @Synchronized
    override fun readRange(startRevisionInclusive: Long, endRevisionInclusive: Long): List<ConversationRecord> =
        records.filter { it.revision in startRevisionInclusive..endRevisionInclusive }

    /**
     * The result is a copy, so later appends do not change a list already returned.
     */
    @Synchronized
    override fun recent(limit: Int): List<ConversationRecord> =
        if (limit <= 0 || records.isEmpty()) emptyList() else records.takeLast(limit).toList()

    @Synchronized
    override fun currentSummary(): MemorySummary = summary

    @Synchronized
    override fun commitSummary(summary: MemorySummary, expectedCompactedUntilRevision: Long): Boolean {
        // Reject summaries that would move compaction backwards or past the last stored record
        if (expectedCompactedUntilRevision < this.summary.compactedUntilRevision) return false
        if (expectedCompactedUntilRevision > latestRevision) return false
        // An equal revision is accepted, and the expected revision overrides whatever the incoming
        // summary carried.
        this.summary = summary.withCompactedUntilRevision(expectedCompactedUntilRevision)
        return true
    }
}
