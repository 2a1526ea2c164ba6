/*
 * Checks that JsonlConversationStore persists records to a JSONL file and a summary to a JSON
 * file, and that a second store on the same paths reads both back with revisions continuing. It
 * also checks that commitSummary only accepts a revision between the current compacted revision
 * and the latest record.
 */
package com.renrevik.nekomusume.common.memory;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class JsonlConversationStoreTest {
    @TempDir
    Path dir;

    @Test
    void recordsAndSummaryReloadFromDiskAndRevisionsContinue() throws Exception {
        Path session = dir.resolve("sessions/client.jsonl");
        Path summaryFile = dir.resolve("summaries/client.json");
        JsonlConversationStore store = new JsonlConversationStore(session, summaryFile);
        // The quote, newline, tab and backslash must survive escaping while each record stays on
        // one line.
        for (String content : List.of("say \"hi\"\nthen\tleave \\ now", "second", "third")) {
            // The revision 99 passed in is ignored; the store assigns revisions 1 to 3.
            store.append(new ConversationRecord(99, 5, ConversationRecordKind.PLAYER_MESSAGE, "dialog_panel", "local", content, "w", "client", false));
        }
        assertEquals(3, store.latestRevision());
        MemorySummary summary = new MemorySummary("r", "e \"x\"", List.of("a,b", "[c]"), List.of(), "m", List.of(), List.of(), List.of(), 0);
        // The summary carries revision 0, but the commit stores it with revision 2.
        assertTrue(store.commitSummary(summary, 2));

        JsonlConversationStore reloaded = new JsonlConversationStore(session, summaryFile);
        assertEquals(store.readRange(1, 3), reloaded.readRange(1, 3));
        assertEquals("say \"hi\"\nthen\tleave \\ now", reloaded.readRange(1, 1).get(0).getContent());
        assertEquals(summary.withCompactedUntilRevision(2), reloaded.currentSummary());
        // Re-appending the existing record from revision 3 gets the next revision, 4.
        assertEquals(4, reloaded.append(store.recent(1).get(0)).getRevision());
        // Returns records after revision 1, at most two of them.
        assertEquals(List.of(2L, 3L), reloaded.readAfter(1, 2).stream().map(ConversationRecord::getRevision).toList());
        assertEquals(List.of(3L, 4L), reloaded.recent(2).stream().map(ConversationRecord::getRevision).toList());
        // The session file has one line per record, and the summary adds no line to it.
        assertEquals(4, Files.readAllLines(session).size());
    }

    @Test
    void summaryCommitsNeverMoveBackOrPastTheLatestRevision() {
        JsonlConversationStore store = new JsonlConversationStore(dir.resolve("s.jsonl"), dir.resolve("sum.json"));
        store.append(new ConversationRecord(0, 0, ConversationRecordKind.SYSTEM_EVENT, "x", "local", "a", "w", "s", false));
        store.append(new ConversationRecord(0, 0, ConversationRecordKind.SYSTEM_EVENT, "x", "local", "b", "w", "s", false));
        MemorySummary summary = MemorySummary.EMPTY.withCompactedUntilRevision(50);
        // Revision 3 is past the latest record, 2, so the commit is refused. The summary's own 50
        // plays no part.
        assertFalse(store.commitSummary(summary, 3));
        assertTrue(store.commitSummary(summary, 2));
        assertEquals(2, store.currentSummary().getCompactedUntilRevision());
        // Committing the same revision again is allowed; only moving back to 1 is refused.
        assertTrue(store.commitSummary(summary, 2));
        assertFalse(store.commitSummary(summary, 1));
    }
}
