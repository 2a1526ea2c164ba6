package com.renrevik.nekomusume.client;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.brigadier.CommandDispatcher;
import com.renrevik.nekomusume.TestFiles;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;
import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.neoforged.neoforge.client.event.RegisterClientCommandsEvent;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

class NekomusumeClientCommandsTest {
    @TempDir
    Path gameDir;

    /** The Done-when steps: all four counts, then a broken file and a new rule for one sub-command. */
    @Test
    @Timeout(value = 60, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
    void reloadCommandsThroughTheLauncherReportCountsThenErrors() throws Exception {
        Process process = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"), "net.minecraft.client.main.Main", "--gameDir", gameDir.toString())
                .redirectErrorStream(true).start();
        Writer input = new OutputStreamWriter(process.getOutputStream(), StandardCharsets.UTF_8);
        BufferedReader output = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
        input.write("/nekomusume reload\nwait 1000\n");
        input.flush();
        String line;
        while ((line = output.readLine()) != null && !line.startsWith("[chat] Reloaded")) {
            assertFalse(line.startsWith("[chat:error]"), line);
        }
        assertEquals("[chat] Reloaded 13 custom ambient speech rules, 13 custom portrait reaction rules, "
                + "0 custom portrait appearances, and 5 custom dialogue flow nodes.", line);

        Path rules = gameDir.resolve("nekomusume/ambient_speech_rules");
        TestFiles.write(rules.resolve("broken.json"), "{ \"lines\": [");
        TestFiles.write(rules.resolve("mine/hot.json"),
                "{\"condition\": {\"memory\": \"client_status/on_fire\", \"value\": true}, \"lines\": [{\"text\": \"Hot!\"}]}");
        input.write("/nekomusume reload ambient_speech_rules\nwait 1000\nquit\n");
        input.close();
        List<String> chat = new ArrayList<>();
        while ((line = output.readLine()) != null) {
            if (line.startsWith("[chat")) {
                chat.add(line);
            }
        }
        process.waitFor();
        assertEquals(List.of("[chat] Reloading Nekomusume custom data...",
                "[chat:error] Reloaded 14 custom ambient speech rules with 1 errors."), chat.subList(0, 2), chat.toString());
        assertEquals(3, chat.size(), chat.toString());
        assertTrue(chat.get(2).startsWith("[chat:error] Failed to parse ambient speech rule " + rules.resolve("broken.json") + ": "), chat.get(2));
    }

    /** Errors are previewed in red, at most three, after the line that counts all of them. */
    @Test
    void reloadAllPreviewsAtMostThreeErrorsInRed() throws Exception {
        Minecraft minecraft = new Minecraft(gameDir.toFile());
        for (String name : List.of("a", "b", "c", "d")) {
            TestFiles.write(gameDir.resolve("nekomusume/dialogue_flow_nodes/" + name + ".json"), "{\"mood\": \"x\"}");
        }
        CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();
        NekomusumeClientCommands.register(new RegisterClientCommandsEvent(dispatcher));
        List<Component> failures = new ArrayList<>();
        CommandSourceStack source = new CommandSourceStack() {
            @Override
            public void sendSuccess(Supplier<Component> message, boolean allowLogging) {
            }

            @Override
            public void sendFailure(Component message) {
                failures.add(message);
            }
        };

        assertEquals(1, dispatcher.execute("nekomusume reload", source));
        for (long deadline = System.currentTimeMillis() + 5000; failures.isEmpty() && System.currentTimeMillis() < deadline; ) {
            minecraft.runQueuedTasks();
            Thread.sleep(5);
        }

        assertEquals(4, failures.size(), failures.toString());
        MutableComponent summary = (MutableComponent) failures.get(0);
        assertEquals("commands.nekomusume.reload.all_completed_with_errors", summary.getKey());
        assertArrayEquals(new Object[] {0, 0, 0, 0, 4}, summary.getArgs());
        for (Component preview : failures.subList(1, 4)) {
            assertTrue(preview.getString().startsWith("Failed to parse dialogue flow node "), preview.getString());
            assertEquals(ChatFormatting.RED.getColor(), preview.getColor());
        }
    }
}
