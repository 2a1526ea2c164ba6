/*
 * Builds an in-process client with a level and a low-health player, points the config at a local
 * AI server, and ticks through NekomusumeGameTickEvents until one ambient request has been
 * answered. It then checks that the reply line shows in the HUD draw log and that the session
 * memory file holds the snapshot and the result. The config values are static and shared by other
 * tests, so the finally block puts them back.
 */
package com.renrevik.nekomusume.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.authlib.GameProfile;
import com.renrevik.nekomusume.client.gui.hud.CompanionHudOverlay;
import com.renrevik.nekomusume.common.config.NekomusumeConfig;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.AiStandIn;

class ClientAmbientAiRuntimeTest {
    @TempDir
    Path gameDir;

    @Test
    void ambientObservationShowsTheStandInLineInTheHudAndStoresBothRecords() throws Exception {
        AiStandIn ai = AiStandIn.start(0);
        Minecraft minecraft = new Minecraft(gameDir.toFile());
        minecraft.level = new ClientLevel();
        minecraft.player = new LocalPlayer(minecraft.level, new GameProfile(UUID.randomUUID(), "Player"));
        // Health 3 out of a maximum of 20 appears as health=3.0/20.0 in both records checked
        // below.
        minecraft.player.setHealth(3);
        // Both the base URL and a non-empty key are set before the first tick. Without a key the
        // dialogue test shows no request being sent.
        NekomusumeConfig.AI_API_BASE_URL.set("http://127.0.0.1:" + ai.port());
        NekomusumeConfig.AI_API_KEY.set("k");
        try {
            // Ticking stops once the server has counted a request and the ambient status reports
            // ready, or after 10 seconds. The 20 ms sleep gives the reply time to come back.
            long deadline = System.currentTimeMillis() + 10_000;
            while ((ai.requestCount() == 0 || !ClientAiDiagnostics.ambientStatus().ready()) && System.currentTimeMillis() < deadline) {
                NekomusumeGameTickEvents.onClientTick(new ClientTickEvent.Post());
                Thread.sleep(20);
            }
            // Client tasks queued by the reply run first, so one more tick then sees the updated
            // state; the request count must still be 1 after it.
            minecraft.runQueuedTasks();
            NekomusumeGameTickEvents.onClientTick(new ClientTickEvent.Post());
            Thread.sleep(300);
            assertEquals(1, ai.requestCount(), "the next observation waits for its interval");

            // Rendering the HUD into a recording GuiGraphics at GUI size gives a draw log that can
            // be searched for the reply text.
            GuiGraphics graphics = new GuiGraphics(Minecraft.GUI_WIDTH, Minecraft.GUI_HEIGHT);
            CompanionHudOverlay.render(graphics, DeltaTracker.ZERO);
            assertTrue(String.join("\n", graphics.drawLog()).contains("Nya, I'm watching:"), graphics.drawLog().toString());
            // The file holds exactly two records in write order: index 0 is the snapshot that was
            // sent, and index 1 is the result, which quotes the same health.
            List<String> lines = Files.readAllLines(gameDir.resolve("config/nekomusume/memory/sessions/client.jsonl"));
            assertEquals(2, lines.size());
            assertTrue(lines.get(0).contains("AMBIENT_SNAPSHOT") && lines.get(0).contains("health=3.0/20.0"), lines.get(0));
            assertTrue(lines.get(1).contains("AMBIENT_RESULT") && lines.get(1).contains("player status is health=3.0/20.0"), lines.get(1));
        } finally {
            ai.stop();
            NekomusumeConfig.AI_API_BASE_URL.set(NekomusumeConfig.AI_API_BASE_URL.getDefault());
            NekomusumeConfig.AI_API_KEY.set("");
        }
    }
}
