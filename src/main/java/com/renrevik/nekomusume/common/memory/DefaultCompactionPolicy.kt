/*
 * Compaction is requested once the count of revisions past the summary's compactedUntilRevision
 * reaches a threshold, and fixed limits are exposed for recent turns and snapshot size.
 * Constructor values are clamped: the threshold and the recent-turn limit to at least 1, and the
 * snapshot limit to at least the clamped threshold.
 */
package com.renrevik.nekomusume.common.memory

import kotlin.ranges.coerceAtLeast

class DefaultCompactionPolicy(
    uncompressedRecordThreshold: Int = 16,
    recentTurnLimit: Int = 16,
    snapshotRecordLimit: Int = 128
) : CompactionPolicy {
    private val uncompressedRecordThreshold = uncompressedRecordThreshold.coerceAtLeast(1)
    private val recentTurnLimit = recentTurnLimit.coerceAtLeast(1)
    /**
     * The this. qualifier reads the already clamped field, not the raw parameter. For example, a
     * threshold of 0 and a snapshot limit of 0 both end up as 1.
     */
    private val snapshotRecordLimit = snapshotRecordLimit.coerceAtLeast(this.uncompressedRecordThreshold)

    override fun shouldCompact(store: ConversationStore): Boolean {
        val summary = store.currentSummary()
        // Example with threshold 16 and latestRevision 40: compactedUntilRevision 25 gives 15, so
        // the result is false, while 24 gives 16, so the result is true.
        return store.latestRevision() - summary.compactedUntilRevision >= uncompressedRecordThreshold
    }

    override fun recentTurnLimit(): Int = recentTurnLimit

    override fun snapshotRecordLimit(): Int = snapshotRecordLimit
}
