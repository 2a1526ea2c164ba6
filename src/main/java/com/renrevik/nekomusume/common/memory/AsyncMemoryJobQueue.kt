/*
 * Runs memory compaction jobs one at a time on a single background thread. enqueueCompaction asks
 * the policy first. If the policy agrees, it counts the job as pending and hands it to the
 * executor, and the count drops when the job ends, even if it throws. Each job reads the current
 * summary and the records after the revision it covers, compacts the newest of them and commits
 * the result up to the latest revision.
 */
package com.renrevik.nekomusume.common.memory

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicInteger

class AsyncMemoryJobQueue(
    private val store: ConversationStore,
    private val compactor: ContextCompactor = TemplateContextCompactor(),
    private val policy: CompactionPolicy = DefaultCompactionPolicy(),
) : MemoryJobQueue {
    private val pendingJobs = AtomicInteger()
    private val executor: ExecutorService =
        Executors.newSingleThreadExecutor { task ->
            Thread(task, "nekomusume-memory-compactor").apply {
                // As a daemon thread it does not keep the JVM running at exit, so a queued job may
                // be dropped.
                isDaemon = true
            }
        }

    override fun enqueueCompaction(): Boolean {
        if (!policy.shouldCompact(store)) {
            return false
        }
        pendingJobs.incrementAndGet()
        executor.execute {
            try {
                compactOnce()
            } finally {
                pendingJobs.decrementAndGet()
            }
        }
        return true
    }

    override fun pendingJobs(): Int {
        return pendingJobs.get()
    }

    override fun shutdown() {
        executor.shutdown()
    }

    private fun compactOnce() {
        val summary = store.currentSummary()
        val from = summary.compactedUntilRevision + 1L
        val latest = store.latestRevision()
        // Nothing is newer than the summary, so there is nothing to compact.
        if (latest < from) {
            return
        }
        // If revisions 11 to 50 are read with a limit of 20, only 31 to 50 reach the compactor,
        // yet the summary is still committed up to 50.
        val records = store.readRange(from, latest)
            .takeLast(policy.snapshotRecordLimit())
        // An empty read falls back to the first revision asked for.
        val snapshotStart = records.firstOrNull()?.revision ?: from
        val snapshot = CompactionSnapshot(snapshotStart, latest, records)
        val updated = compactor.compact(snapshot, summary)
        store.commitSummary(updated, latest)
    }
}
