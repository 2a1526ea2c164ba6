/*
 * Contract for a queue of memory compaction jobs, with a pending count and shutdown.
 */
package com.renrevik.nekomusume.common.memory

interface MemoryJobQueue {
    fun enqueueCompaction(): Boolean

    fun pendingJobs(): Int

    fun shutdown()
}
