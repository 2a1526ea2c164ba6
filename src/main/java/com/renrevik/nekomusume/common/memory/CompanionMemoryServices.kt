/*
 * Builds a CompanionMemoryService from a conversation store, a context pack builder and a job
 * queue. The disabled variant pairs a store that keeps nothing with a queue that takes no jobs.
 * Every in-memory and JSONL overload goes through createDefault, where one DefaultCompactionPolicy
 * is shared by the builder and, when async compaction is on, the AsyncMemoryJobQueue. The
 * overloads differ only in the kind of store, whether a caller's compactor replaces
 * TemplateContextCompactor, and which queue is used.
 */
package com.renrevik.nekomusume.common.memory

import java.nio.file.Path

object CompanionMemoryServices {
    @JvmStatic
    fun createDisabledDefault(): CompanionMemoryService {
        // The same store backs both the service and the builder, so every read through it returns
        // empty lists and MemorySummary.EMPTY.
        val store = DisabledConversationStore()
        return CompanionMemoryService(
            store = store,
            contextPackBuilder = DefaultContextPackBuilder(store),
            jobQueue = NoOpMemoryJobQueue()
        )
    }

    @JvmStatic
    fun createInMemoryDefault(): CompanionMemoryService {
        return createDefault(InMemoryConversationStore())
    }

    @JvmStatic
    fun createInMemoryDefault(asyncCompactionEnabled: Boolean): CompanionMemoryService {
        return createDefault(
            store = InMemoryConversationStore(),
            asyncCompactionEnabled = asyncCompactionEnabled
        )
    }

    /**
     * Async compaction stays on here, because the supplied compactor is passed only to
     * AsyncMemoryJobQueue.
     */
    @JvmStatic
    fun createInMemoryDefault(compactor: ContextCompactor): CompanionMemoryService {
        return createDefault(InMemoryConversationStore(), compactor)
    }

    @JvmStatic
    fun createJsonlDefault(sessionFile: Path, summaryFile: Path): CompanionMemoryService {
        return createDefault(JsonlConversationStore(sessionFile, summaryFile))
    }

    @JvmStatic
    fun createJsonlDefault(sessionFile: Path, summaryFile: Path, asyncCompactionEnabled: Boolean): CompanionMemoryService {
        return createDefault(
            store = JsonlConversationStore(sessionFile, summaryFile),
            asyncCompactionEnabled = asyncCompactionEnabled
        )
    }

    @JvmStatic
    fun createJsonlDefault(sessionFile: Path, summaryFile: Path, compactor: ContextCompactor): CompanionMemoryService {
        return createDefault(JsonlConversationStore(sessionFile, summaryFile), compactor)
    }

    private fun createDefault(
        store: ConversationStore,
        compactor: ContextCompactor = TemplateContextCompactor(),
        asyncCompactionEnabled: Boolean = true
    ): CompanionMemoryService {
        // A single policy instance goes to both the builder and the async queue, so both see the
        // same threshold and limits.
        val compactionPolicy = DefaultCompactionPolicy()
        val privacyFilter = DefaultMemoryPrivacyFilter()
        // When this is false, the compactor argument is never used.
        val queue = if (asyncCompactionEnabled) {
            AsyncMemoryJobQueue(store, compactor, compactionPolicy)
        } else {
            NoOpMemoryJobQueue()
        }
        return CompanionMemoryService(
            store = store,
            contextPackBuilder = DefaultContextPackBuilder(store, privacyFilter, compactionPolicy),
            jobQueue = queue
        )
    }

    private class NoOpMemoryJobQueue : MemoryJobQueue {
        /**
         * Returning false reports that the job was not queued, and pendingJobs stays at 0 to
         * match.
         */
        override fun enqueueCompaction(): Boolean = false
        override fun pendingJobs(): Int = 0
        override fun shutdown() = Unit
    }

    private class DisabledConversationStore : ConversationStore {
        /**
         * Nothing is kept and the record comes back with revision 0, so latestRevision never
         * advances.
         */
        override fun append(record: ConversationRecord): ConversationRecord = record.withRevision(0L)
        override fun latestRevision(): Long = 0L
        override fun readAfter(revisionExclusive: Long, limit: Int): List<ConversationRecord> = emptyList()
        override fun readRange(startRevisionInclusive: Long, endRevisionInclusive: Long): List<ConversationRecord> = emptyList()
        override fun recent(limit: Int): List<ConversationRecord> = emptyList()
        override fun currentSummary(): MemorySummary = MemorySummary.EMPTY
        /**
         * Every commit is refused, so the summary stays EMPTY.
         */
        override fun commitSummary(summary: MemorySummary, expectedCompactedUntilRevision: Long): Boolean = false
    }
}
