/*
 * Drives CompanionPanelScreen in two ways. One runs a LauncherRun script whose output is split
 * into frames at each panel blit. The other opens the screen at a chosen size and renders into a
 * GuiGraphics whose drawLog lists draw and blit lines with their coordinates. Assertions read
 * those lines: choice and reply text, portrait textures, log chip counts, the panel's scaled
 * rectangle and chat scroll positions. Config values changed by a test are restored after each
 * test, and the AI tests point the config at the local server from AiStandIn.
 */
package com.renrevik.nekomusume.client.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renrevik.nekomusume.LauncherRun;
import com.renrevik.nekomusume.common.config.NekomusumeConfig;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.locale.Language;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.AiStandIn;

class CompanionPanelScreenTest {
    /**
     * Every frame starts with this blit, so frames() splits on it.
     */
    private static final String PANEL = "nekomusume:textures/gui/companion_panel_warm_neko_pattern.png";
    /**
     * Text drawn in a reply's place while its request is pending.
     */
    private static final String THINKING = "嗯...我想一下。";
    /**
     * The two root choice labels, compared as a set because the tests do not fix their order.
     */
    private static final Set<String> ROOTS = Set.of("Ask her to stay", "Say hello");

    @TempDir
    static Path scriptedDir;
    @TempDir
    Path gameDir;
    /** Frames of one launcher run with dialogue AI off: [0] is what came before the panel. */
    static List<String> scripted;

    @BeforeAll
    static void runScripted() throws Exception {
        Files.createDirectories(scriptedDir.resolve("config"));
        // AI off, so Enter picks scripted choices instead of sending to an API.
        Files.writeString(scriptedDir.resolve("config/nekomusume-client.toml"), "[dialogue]\naiEnabled = false\n");
        // N opens the panel, and each render gives one frame: 1 after moving down, 2 after
        // choosing, 3 after three more choices, 4 after one wheel step, 5 after clicking the Log
        // chip. Four chosen lines plus four replies give the 8 messages checked later.
        scripted = frames(LauncherRun.run(scriptedDir, "key N\nkey DOWN\nrender\nkey ENTER\nkey DOWN\nrender\n"
                + "key ENTER\nkey ENTER\nkey ENTER\nrender\nscroll 400 150 1\nrender\nclick 108 225\nrender"));
    }

    @AfterEach
    void restoreConfig() {
        NekomusumeConfig.MEMORY_ENABLED.set(NekomusumeConfig.MEMORY_ENABLED.getDefault());
        NekomusumeConfig.AI_API_BASE_URL.set(NekomusumeConfig.AI_API_BASE_URL.getDefault());
        NekomusumeConfig.AI_API_KEY.set(NekomusumeConfig.AI_API_KEY.getDefault());
    }

    @Test
    void aiChatShowsTheThinkingLineThenTheReplyAndAnEmptyEnterSendsNothing() throws Exception {
        AiStandIn ai = AiStandIn.start(0);
        try {
            Files.createDirectories(gameDir.resolve("config"));
            Files.writeString(gameDir.resolve("config/nekomusume-client.toml"),
                    "[aiApi]\nbaseUrl = \"http://127.0.0.1:" + ai.port() + "\"\napiKey = \"k\"\n");
            // Enter sends hello and the first render shows its placeholder. The second Enter, with
            // the input empty, must send nothing. Eight rounds of waiting 700 ms and rendering
            // give the reply time to arrive, and the final click opens the Log chip.
            List<String> frames = frames(LauncherRun.run(gameDir,
                    "key N\ntype hello\nkey ENTER\nrender\nkey ENTER\n" + "wait 700\nrender\n".repeat(8) + "click 108 225\nrender"));
            assertTrue(frames.get(1).contains("[draw] 509,68 hello\n[draw] 255,98 " + THINKING), frames.get(1));
            assertTrue(frames.get(1).contains("portrait/nekomusume_listen.png"), frames.get(1));
            // The first frame after the reply arrived (its happy reaction lasts 3 s).
            String reply = frames.stream().skip(2).filter(frame -> frame.contains("You said")).findFirst().orElse(String.join("", frames));
            assertTrue(reply.contains("[draw] 509,68 hello\n[draw] 255,98 You said \"hello\", nya!"), reply);
            assertTrue(reply.contains("portrait/nekomusume_happy.png") && reply.contains("Dialogue: ready"), reply);
            // One typed line plus one reply makes 2, so the empty Enter added no message; the
            // single request confirms it.
            assertTrue(frames.get(frames.size() - 1).contains("Messages: 2"), frames.get(frames.size() - 1));
            assertEquals(1, ai.requestCount());
        } finally {
            ai.stop();
        }
    }

    @Test
    void scriptedDialogueListsTheChoicesAndEnterShowsTheReplyThenTheChildrensChoices() {
        String first = scripted.get(1);
        // The line at y 284 is the dropdown box showing the selected choice. It equals the second
        // listed choice because key DOWN moved the selection there.
        String chosen = text(first, "[draw] 241,284 ");
        assertEquals(ROOTS, Set.of(text(first, "[draw] 241,236 "), text(first, "[draw] 241,252 ")), first);
        assertEquals(chosen, text(first, "[draw] 241,252 "));

        String next = scripted.get(2);
        // The chosen text becomes the player's message, with the reply drawn at 255,98 below it.
        assertTrue(next.contains(",68 " + chosen + "\n[draw] 255,98 "), next);
        // Either root's reply may appear, since which root was chosen is not fixed.
        assertTrue(text(next, "[draw] 255,98 ").matches("(I am here\\.|Mm, I heard you\\.).*"), next);
        // root_soft_prompt has no children, so the flow offers the roots again.
        Set<String> children = chosen.equals("Say hello") ? Set.of("Keep talking", "Tell her something gentle") : ROOTS;
        assertEquals(children, Set.of(text(next, "[draw] 241,236 "), text(next, "[draw] 241,252 ")), next);
    }

    @Test
    void logChipShowsTheLoadedCountsAndTheWheelScrollsTheChat() {
        // Frame 1 comes before any check has run, and no API key is configured.
        assertTrue(scripted.get(1).contains("Dialogue: not checked\n") && scripted.get(1).contains("API key: missing"));
        // One positive wheel step moves the last chat line down.
        assertTrue(lastChatLineY(scripted.get(4)) > lastChatLineY(scripted.get(3)), scripted.get(4));
        String log = scripted.get(5);
        // 13 ambient rules matches the count in ClientBundledJsonResourcesTest, and 5 dialogue
        // nodes are the bundled ones.
        for (String line : List.of("Messages: 8", "Ambient rules: 13", "Portrait rules: 13", "Dialogue nodes: 5", "Memory: on")) {
            assertTrue(log.contains(line), log);
        }
    }

    @Test
    void scaleAndPositionFitThePanelToTheScreenForDrawingAndClicks() {
        // Dividing the drawn sizes by the scale gives a 669 by 314 panel, centred: 640 wide with
        // 600 drawn leaves x = 20, and a scale of 600/669 gives a height of 282.
        assertTrue(frame(open(640, 360)).contains("[blit] 20,39 600,282 " + PANEL));
        // Scale is held at 0.5 and 4.0: the small screen overflows, the large one keeps space.
        assertTrue(frame(open(300, 200)).contains("[blit] -17,21 335,157 " + PANEL));
        Screen big = open(3000, 2000);
        // At 4.0: (3000 − 2676) / 2 = 162 and (2000 − 1256) / 2 = 372.
        assertTrue(frame(big).contains("[blit] 162,372 2676,1256 " + PANEL));
        // The Log chip at panel point (100, 210) is hit at the scaled screen point.
        big.mouseClicked(162 + 4 * 100, 372 + 4 * 210, 0);
        // No message was sent, so the log shows 0.
        assertTrue(frame(big).contains(" Messages: 0"));
    }

    @Test
    void chatScrollStaysBetweenTheFirstAndTheLastMessage() {
        NekomusumeConfig.MEMORY_ENABLED.set(false);
        Screen screen = open(640, 360);
        for (String message : List.of("m1", "m2", "m3", "m4")) {
            // Each message is typed character by character and sent with Enter.
            send(screen, message);
        }
        // Each step is 22 px (about 20 on screen); the offset stops at the ends even between frames.
        assertEquals(24, yOf(frame(screen), "m1"));
        scroll(screen, -1, 3);
        scroll(screen, 1, 1);
        assertEquals(43, yOf(frame(screen), "m1"));
        scroll(screen, 1, 5);
        scroll(screen, -1, 1);
        assertEquals(48, yOf(frame(screen), "m1"));
    }

    @Test
    void eachPendingReplyReplacesItsOwnPlaceholder() throws Exception {
        AiStandIn ai = AiStandIn.start(0);
        try {
            NekomusumeConfig.MEMORY_ENABLED.set(false);
            NekomusumeConfig.AI_API_BASE_URL.set("http://127.0.0.1:" + ai.port());
            NekomusumeConfig.AI_API_KEY.set("k");
            Screen screen = open(640, 360);
            send(screen, "one");
            send(screen, "two");
            String frame = frame(screen);
            // The two placeholders sit at y 98 and 159, one under each sent line.
            assertTrue(frame.contains("one\n[draw] 255,98 " + THINKING) && frame.contains("two\n[draw] 255,159 " + THINKING), frame);
            // Polls for up to 20 s, running queued tasks between renders so the replies can land.
            long deadline = System.currentTimeMillis() + 20_000;
            while (frame.contains(THINKING) && System.currentTimeMillis() < deadline) {
                Thread.sleep(20);
                Minecraft.getInstance().runQueuedTasks();
                frame = frame(screen);
            }
            // Each reply appears at its own placeholder's y, not at the other one's.
            assertTrue(frame.contains("one\n[draw] 255,98 You said \"one\", nya!"), frame);
            assertTrue(frame.contains("two\n[draw] 255,159 You said \"two\", nya!"), frame);
        } finally {
            ai.stop();
        }
    }

    private Screen open(int width, int height) {
        // Loads English so translation keys render as the text the assertions look for.
        Language.load("en_us", List.of("minecraft", "nekomusume"));
        Minecraft minecraft = new Minecraft(gameDir.toFile());
        CompanionPanelScreen screen = new CompanionPanelScreen();
        minecraft.setScreen(screen);
        // Sets the screen size used for scaling and layout.
        screen.resize(minecraft, width, height);
        return screen;
    }

    private static void send(Screen screen, String message) {
        message.chars().forEach(c -> screen.charTyped((char) c, 0));
        // 257 is the GLFW key code for Enter.
        screen.keyPressed(257, 0, 0);
    }

    private static void scroll(Screen screen, double amount, int times) {
        for (int i = 0; i < times; i++) {
            // 400,150 lies inside the panel at 640 by 360, which spans 20–620 by 39–321.
            screen.mouseScrolled(400, 150, 0, amount);
        }
    }

    private static String frame(Screen screen) {
        GuiGraphics graphics = new GuiGraphics(screen.width, screen.height);
        screen.render(graphics, 0, 0, 0.0F);
        return withoutWidgetPieces(String.join("\n", graphics.drawLog()) + "\n");
    }

    private static List<String> frames(String output) {
        // Text before the first panel blit becomes element 0.
        return Arrays.asList(withoutWidgetPieces(output).split("\\[blit] \\d+,\\d+ \\d+,\\d+ " + PANEL));
    }

    /** Drops the blits of frames, bubbles and buttons, so drawn lines of text follow each other. */
    private static String withoutWidgetPieces(String log) {
        return log.replaceAll("\\[blit] [^\\n]*companion_widgets\\.png\\n", "");
    }

    /** The text of the first drawn line that starts with prefix. */
    private static String text(String frame, String prefix) {
        int start = frame.indexOf(prefix) + prefix.length();
        return frame.substring(start, frame.indexOf('\n', start));
    }

    private static int yOf(String frame, String text) {
        int end = frame.indexOf(" " + text + "\n");
        // The y is the number after the last comma before the text, so "[draw] 255,98 one" gives
        // 98.
        String position = frame.substring(frame.lastIndexOf(',', end) + 1, end);
        return Integer.parseInt(position);
    }

    /** The y of the chat line drawn just before the dropdown box. */
    private static int lastChatLineY(String frame) {
        String before = frame.substring(0, frame.indexOf("[draw] 241,284 "));
        // Starting two characters back from the end finds the last draw line before the dropdown
        // box.
        String line = before.substring(before.lastIndexOf("[draw] ", before.length() - 2));
        // The search for a space starts at 7, just past "[draw] ", so it finds the space after the
        // coordinates.
        return Integer.parseInt(line.substring(line.indexOf(',') + 1, line.indexOf(' ', 7)));
    }
}
