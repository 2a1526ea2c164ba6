/*
 * Runs AsyncMemoryJobQueue against an InMemoryConversationStore with a compactor lambda whose
 * first call throws. It checks that a failed job commits nothing, that a new request retries, and
 * that only the newest records are sent. Jobs run asynchronously, so awaitIdle polls pendingJobs
 * before each check.
 */
package com.renrevik.nekomusume.common.memory;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;

class AsyncMemoryJobQueueTest {
    @Test
    void compactsTheNewestRecordsAndCommitsThroughTheLatestRevision() throws Exception {
        InMemoryConversationStore store = new InMemoryConversationStore();
        List<CompactionSnapshot> snapshots = new ArrayList<>();
        // Every snapshot is recorded, so the failed first call can be told apart from the second.
        ContextCompactor compactor = (snapshot, previous) -> {
            snapshots.add(snapshot);
            if (snapshots.size() == 1) {
                throw new IllegalStateException("first pass fails");
            }
            return new MemorySummary("seen " + snapshot.getRecords().size(), "", List.of(), List.of(), "", List.of(), List.of(), List.of(), 0);
        };
        AsyncMemoryJobQueue queue = new AsyncMemoryJobQueue(store, compactor, new DefaultCompactionPolicy(2, 16, 3));
        // With no records there is nothing to compact, so no job is queued.
        assertFalse(queue.enqueueCompaction());
        for (int i = 0; i < 5; i++) {
            // The revision passed in is 0, yet the store numbers the records 1 to 5.
            store.append(new ConversationRecord(0, 0, ConversationRecordKind.PLAYER_MESSAGE, "p", "l", "m" + i, "w", "s", false));
        }
        assertTrue(queue.enqueueCompaction());
        awaitIdle(queue);
        // The failed job left the summary at revision 0, so the records are still waiting.
        assertEquals(0, store.currentSummary().getCompactedUntilRevision());
        assertTrue(queue.enqueueCompaction());
        awaitIdle(queue);
        CompactionSnapshot snapshot = snapshots.get(1);
        // With this policy, only the newest three of the five records go into the snapshot.
        assertEquals(List.of(3L, 4L, 5L), snapshot.getRecords().stream().map(ConversationRecord::getRevision).toList());
        assertEquals(3, snapshot.getStartRevision());
        assertEquals(5, snapshot.getEndRevision());
        assertEquals("seen 3", store.currentSummary().getRelationshipSummary());
        // The compactor returned revision 0, but the commit runs through the snapshot's end
        // revision, 5.
        assertEquals(5, store.currentSummary().getCompactedUntilRevision());
        assertFalse(queue.enqueueCompaction());
        queue.shutdown();
    }

    /**
     * Polls every 5 ms for up to 5 seconds, then asserts zero, so a hung job fails the test
     * instead of passing silently.
     */
    private static void awaitIdle(AsyncMemoryJobQueue queue) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 5_000;
        while (queue.pendingJobs() > 0 && System.currentTimeMillis() < deadline) {
            Thread.sleep(5);
        }
        assertEquals(0, queue.pendingJobs());
    }
}
