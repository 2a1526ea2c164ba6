package com.renrevik.nekomusume.client;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.brigadier.CommandDispatcher;
import com.renrevik.nekomusume.TestFiles;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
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

    /** The Done-when steps in one launcher run: four counts, then a broken file and a new rule. */
    @Test
    @Timeout(value = 60, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
    void reloadCommandsThroughTheLauncherReportCountsThenErrors() throws Exception {
        Process process = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(), "-cp",
                System.getProperty("java.class.path"), "net.minecraft.client.main.Main", "--gameDir", gameDir.toString())
                .redirectErrorStream(true).start();
        Writer input = new OutputStreamWriter(process.getOutputStream());
        BufferedReader output = new BufferedReader(new InputStreamReader(process.getInputStream()));
        input.write("/nekomusume reload\nwait 1000\n");
        input.flush();
        List<String> chat = new ArrayList<>();
        readChat(output, chat, 2);
        Path rules = gameDir.resolve("nekomusume/ambient_speech_rules");
        TestFiles.write(rules.resolve("broken.json"), "{ \"lines\": [");
        TestFiles.write(rules.resolve("mine/hot.json"), "{\"condition\": {\"memory\": \"client_status/on_fire\", \"value\": true}, \"lines\": [\"a\"]}");
        input.write("/nekomusume reload ambient_speech_rules\nwait 1000\nquit\n");
        input.close();
        readChat(output, chat, Integer.MAX_VALUE);
        process.waitFor();

        assertEquals(List.of("[chat] Reloading Nekomusume custom data...", "[chat] Reloaded 13 custom ambient speech rules, "
                        + "13 custom portrait reaction rules, 0 custom portrait appearances, and 5 custom dialogue flow nodes.",
                "[chat] Reloading Nekomusume custom data...", "[chat:error] Reloaded 14 custom ambient speech rules with 1 errors."),
                chat.subList(0, 4), chat.toString());
        assertEquals(5, chat.size(), chat.toString());
        assertTrue(chat.get(4).startsWith("[chat:error] Failed to parse ambient speech rule " + rules.resolve("broken.json") + ": "));
    }

    private static void readChat(BufferedReader output, List<String> chat, int until) throws Exception {
        for (String line; chat.size() < until && (line = output.readLine()) != null; ) {
            if (line.startsWith("[chat")) {
                chat.add(line);
            }
        }
    }

    /** The line counting all errors, then at most three of them in red. */
    @Test
    void reloadAllPreviewsAtMostThreeErrorsInRed() throws Exception {
        Minecraft minecraft = new Minecraft(gameDir.toFile());
        for (String name : List.of("a", "b", "c", "d")) {
            TestFiles.write(gameDir.resolve("nekomusume/dialogue_flow_nodes/" + name + ".json"), "{}");
        }
        CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();
        NekomusumeClientCommands.register(new RegisterClientCommandsEvent(dispatcher));
        List<Component> failures = new ArrayList<>();
        CommandSourceStack source = new CommandSourceStack() {
            @Override
            public void sendFailure(Component message) {
                failures.add(message);
            }
        };

        dispatcher.execute("nekomusume reload", source);
        for (long end = System.currentTimeMillis() + 5000; failures.isEmpty() && System.currentTimeMillis() < end; Thread.sleep(5)) {
            minecraft.runQueuedTasks();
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
