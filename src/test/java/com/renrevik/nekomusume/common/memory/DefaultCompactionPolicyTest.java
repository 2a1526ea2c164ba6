/*
 * Checks that DefaultCompactionPolicy asks for compaction based on the number of records past the
 * summary's compacted revision, and that zero or negative limits are raised to 1.
 */
package com.renrevik.nekomusume.common.memory;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class DefaultCompactionPolicyTest {
    @Test
    void compactsOnceEnoughRecordsPassedTheSummaryAndClampsLimits() {
        InMemoryConversationStore store = new InMemoryConversationStore();
        DefaultCompactionPolicy policy = new DefaultCompactionPolicy(3, 5, 1);
        for (int i = 0; i < 5; i++) {
            // Before each append, the store holds i records, so compaction is wanted from three
            // records on.
            assertEquals(i >= 3, policy.shouldCompact(store), "after " + i + " records");
            store.append(new ConversationRecord(0, 0, ConversationRecordKind.PLAYER_MESSAGE, "p", "l", "m" + i, "w", "s", false));
        }
        store.commitSummary(MemorySummary.EMPTY, 3);
        // After committing through revision 3, only two of the five records are new, which is
        // under the threshold.
        assertFalse(policy.shouldCompact(store));
        assertEquals(3, policy.snapshotRecordLimit());
        DefaultCompactionPolicy clamped = new DefaultCompactionPolicy(0, -4, 0);
        assertEquals(1, clamped.recentTurnLimit());
        assertEquals(1, clamped.snapshotRecordLimit());
        // Clamped to 1, the two records past revision 3 are now enough.
        assertTrue(clamped.shouldCompact(store));
    }
}
