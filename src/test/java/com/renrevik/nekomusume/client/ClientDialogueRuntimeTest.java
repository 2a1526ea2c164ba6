/*
 * Runs one dialogue turn at a time through ClientDialogueRuntime against a local AI server,
 * stepping the config through four states: no key, a working key, a wrong path, and dialogue AI
 * off. Each state is checked by the reply text, the server's request count and the dialogue status
 * in ClientAiDiagnostics; the session memory file is checked last. Every static config value the
 * test changes is put back in the finally block.
 */
package com.renrevik.nekomusume.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.authlib.GameProfile;
import com.renrevik.nekomusume.client.ClientDialogueRuntime.ClientDialogueReply;
import com.renrevik.nekomusume.common.config.NekomusumeConfig;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.AiStandIn;

class ClientDialogueRuntimeTest {
    @TempDir
    Path gameDir;

    @Test
    void dialogueTurnGoesThroughTheExternalAiAndFallsBackLocally() throws Exception {
        AiStandIn ai = AiStandIn.start(0);
        Minecraft minecraft = new Minecraft(gameDir.toFile());
        minecraft.level = new ClientLevel();
        minecraft.player = new LocalPlayer(minecraft.level, new GameProfile(UUID.randomUUID(), "Player"));
        NekomusumeConfig.AI_API_BASE_URL.set("http://127.0.0.1:" + ai.port());
        // With an empty key the runtime answers with a local line and sends nothing, which the
        // request count of 0 proves.
        NekomusumeConfig.AI_API_KEY.set("");
        try {
            assertEquals("The outside AI is not connected yet, so I will keep this close for now.", turn(minecraft, "hello"));
            assertEquals(0, ai.requestCount());
            assertEquals("screen.nekomusume.companion_panel.ai.status.missing_key", ClientAiDiagnostics.dialogueStatus().translationKey());

            NekomusumeConfig.AI_API_KEY.set("k");
            // The server echoes the message into the reply text, and the reply carries a second
            // value, "worried" here.
            ClientDialogueReply reply = submit(minecraft, "help, a creeper");
            assertEquals(new ClientDialogueReply("You said \"help, a creeper\", nya!", "worried"), reply);
            assertEquals(1, ai.requestCount());
            assertTrue(ClientAiDiagnostics.dialogueStatus().ready());

            // Appending /missing makes the server answer HTTP 404. The turn still returns a local
            // line, and the status detail starts with the code.
            NekomusumeConfig.AI_API_BASE_URL.set("http://127.0.0.1:" + ai.port() + "/missing");
            assertEquals("The reply from outside did not reach me. I am still here with you.", turn(minecraft, "anyone?"));
            assertTrue(ClientAiDiagnostics.dialogueStatus().detail().startsWith("External AI HTTP 404"));
            // With dialogue AI disabled, the reply is the local line for that state, even though
            // the key and URL are still set.
            NekomusumeConfig.DIALOGUE_AI_ENABLED.set(false);
            assertEquals("I am listening here, quietly. The outside AI is turned off for now.", turn(minecraft, "quiet"));

            // Eight lines are four turns, each with a player record and a companion record. The
            // successful second turn therefore sits at indexes 2 and 3.
            List<String> lines = Files.readAllLines(gameDir.resolve("config/nekomusume/memory/sessions/client.jsonl"));
            assertEquals(8, lines.size());
            assertTrue(lines.get(2).contains("\"kind\":\"PLAYER_MESSAGE\"") && lines.get(2).contains("help, a creeper"), lines.get(2));
            assertTrue(lines.get(3).contains("\"kind\":\"COMPANION_MESSAGE\"") && lines.get(3).contains("nya!"), lines.get(3));
        } finally {
            ai.stop();
            NekomusumeConfig.AI_API_BASE_URL.set(NekomusumeConfig.AI_API_BASE_URL.getDefault());
            NekomusumeConfig.AI_API_KEY.set("");
            NekomusumeConfig.DIALOGUE_AI_ENABLED.set(true);
        }
    }

    /**
     * Returns just the reply text, for steps that do not check the second value.
     */
    private static String turn(Minecraft minecraft, String message) throws Exception {
        return submit(minecraft, message).reply();
    }

    private static ClientDialogueReply submit(Minecraft minecraft, String message) throws Exception {
        // The 10-second bound on the future makes a hung turn fail the test instead of blocking
        // it.
        return ClientDialogueRuntime.get().submitPlayerMessage(minecraft, message).get(10, TimeUnit.SECONDS);
    }
}
