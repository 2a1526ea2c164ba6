/*
 * Builds each CompanionMemoryService variant from CompanionMemoryServices and feeds it eight
 * exchanges, which is 16 records. The disabled service stores nothing and refuses compaction. The
 * in-memory service compacts with its default compactor. The JSONL service compacts through
 * AiContextCompactor against a MESSAGES endpoint on AiStandIn, and its summary is reread from
 * disk. awaitSummary polls until the compacted revision reaches 16.
 */
package com.renrevik.nekomusume.common.memory;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renrevik.nekomusume.common.ai.http.ConfigurableExternalAiPromptProvider;
import com.renrevik.nekomusume.common.ai.http.ExternalAiCompactionService;
import com.renrevik.nekomusume.common.ai.http.ExternalAiHttpClient;
import com.renrevik.nekomusume.common.ai.http.ExternalAiProtocol;
import com.renrevik.nekomusume.common.ai.http.ExternalAiSettings;
import com.renrevik.nekomusume.common.companion.CompanionMind;
import com.renrevik.nekomusume.common.persona.CompanionPersonaProfile;
import java.net.http.HttpClient;
import java.nio.file.Path;
import java.util.List;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.AiStandIn;

class CompanionMemoryServicesTest {
    @TempDir
    Path dir;

    @Test
    void disabledInMemoryAndJsonlServicesStoreAndCompact() throws Exception {
        CompanionMemoryService disabled = CompanionMemoryServices.createDisabledDefault();
        fill(disabled);
        // Sixteen appends leave the latest revision at 0, so nothing was stored.
        assertEquals(0, disabled.getStore().latestRevision());
        assertFalse(disabled.requestCompaction());
        assertTrue(pack(disabled).getRecentRawTurns().isEmpty());

        CompanionMemoryService inMemory = CompanionMemoryServices.createInMemoryDefault();
        fill(inMemory);
        assertTrue(inMemory.requestCompaction());
        // The default episode summary quotes only the last exchange, number 7.
        assertEquals("Recent exchange: player said \"I like fish 7\"; companion replied \"Nya 7\".",
                awaitSummary(inMemory).getRecentEpisodeSummary());
        // All 16 records still appear as raw turns after compaction.
        assertEquals(16, pack(inMemory).getRecentRawTurns().size());

        AiStandIn ai = AiStandIn.start(0);
        try {
            ExternalAiSettings settings = new ExternalAiSettings(ExternalAiProtocol.MESSAGES, "http://127.0.0.1:" + ai.port(),
                    "k", "m", 5000, 0.7, 512, "2023-06-01");
            // TemplateContextCompactor is passed as the second argument alongside the HTTP-backed
            // compaction service.
            AiContextCompactor compactor = new AiContextCompactor(new ExternalAiCompactionService(
                    new ExternalAiHttpClient(settings, HttpClient.newHttpClient()), new ConfigurableExternalAiPromptProvider()), new TemplateContextCompactor());
            // Neither folder exists yet in the fresh temp directory; the reload in the last
            // assertion shows the service wrote to these paths.
            Path sessions = dir.resolve("sessions/client.jsonl");
            Path summaries = dir.resolve("summaries/client.json");
            CompanionMemoryService jsonl = CompanionMemoryServices.createJsonlDefault(sessions, summaries, compactor);
            fill(jsonl);
            assertTrue(jsonl.requestCompaction());
            MemorySummary summary = awaitSummary(jsonl);
            // The counts match the eight player and eight companion lines that fill appends.
            assertEquals("The player sent 8 message(s) and the companion answered 8 time(s).", summary.getRelationshipSummary());
            assertEquals(List.of("I like fish 0", "I like fish 1"), summary.getPlayerPreferences().subList(0, 2));
            // A new store opened on the same two paths returns an equal summary, so the summary
            // was persisted.
            assertEquals(summary, new JsonlConversationStore(sessions, summaries).currentSummary());
        } finally {
            ai.stop();
        }
    }

    /**
     * Each pass appends a player line and then a companion line, both numbered with i, giving 16
     * records in order.
     */
    private static void fill(CompanionMemoryService service) {
        for (int i = 0; i < 8; i++) {
            service.appendPlayerMessage("client", "world", "dialog_panel", "I like fish " + i);
            service.appendCompanionMessage("client", "world", "dialog_panel", "Nya " + i);
        }
    }

    private static ContextPack pack(CompanionMemoryService service) {
        return service.buildContextPack(CompanionPersonaProfile.DEFAULT, CompanionMind.DEFAULT, "snapshot", "contract");
    }

    /**
     * Waits up to 10 seconds, polling every 10 ms, then asserts revision 16 so a timeout fails.
     */
    private static MemorySummary awaitSummary(CompanionMemoryService service) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10_000;
        while (service.getStore().currentSummary().getCompactedUntilRevision() < 16 && System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
        }
        MemorySummary summary = service.getStore().currentSummary();
        assertEquals(16, summary.getCompactedUntilRevision());
        return summary;
    }
}
