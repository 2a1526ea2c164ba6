/*
 * Writes two ambient rules into the game directory, then drives a single launcher run. The run
 * reloads them, changes the player's health and lava state, waits and ticks, and renders four
 * frames. Frames are rebuilt from the console's draw lines, and each is checked against the
 * translated lines of the rule expected to win at that point.
 */
package com.renrevik.nekomusume.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renrevik.nekomusume.LauncherRun;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.IntStream;
import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class NekomusumeGameTickEventsTest {
    @TempDir
    Path gameDir;

    /**
     * Resolves ambient.nekomusume.<group>.1 through .<count> with the loaded language, giving the
     * set any shown line must belong to.
     */
    private static List<String> lines(String group, int count) {
        return IntStream.rangeClosed(1, count).mapToObj(i -> Component.translatable("ambient.nekomusume." + group + "." + i).getString()).toList();
    }

    @Test
    void ticksSenseThePlayerAndTheHudShowsTheWinningRuleLineUntilItExpires() throws Exception {
        // The bundled rules with ids nekomusume:low_health and nekomusume:low_armor, but shown for 1 s.
        Path rules = Files.createDirectories(gameDir.resolve("nekomusume/ambient_speech_rules/nekomusume"));
        // Each entry is name, priority, cooldown in ms and line count. "low_health,70,15000,3"
        // gives priority 70, a 15 s cooldown and keys .1 to .3, matched when memory
        // client_status/low_health is true.
        for (String rule : List.of("low_health,70,15000,3", "low_armor,30,120000,2")) {
            String[] f = rule.split(",");
            Files.writeString(rules.resolve(f[0] + ".json"), "{\"priority\": " + f[1] + ", \"duration_seconds\": 1, \"cooldown_millis\": " + f[2]
                    + ", \"condition\": {\"memory\": \"client_status/" + f[0] + "\", \"value\": true}, \"lines\": ["
                    + String.join(", ", IntStream.rangeClosed(1, Integer.parseInt(f[3])).mapToObj(i -> "\"ambient.nekomusume." + f[0] + "." + i + "\"").toList()) + "]}");
        }
        // After the reload and 1.5 s nothing shows; health 3 plus five ticks shows low health.
        // After 1.05 s that 1 s line has expired and low health is cooling for 15 s, so low armor
        // wins. At full health in lava, another 1.05 s lets the armor line expire and lava wins.
        String output = LauncherRun.run(gameDir, String.join("\n",
                "/nekomusume reload ambient_speech_rules", "wait 1500", "render",
                "player health 3", "tick 5", "render",
                "wait 1050", "tick", "render",
                "player health 20", "player inLava true", "wait 1050", "tick", "render"));
        // The reload reply comes before the first render, so every frame sees the new rules.
        assertTrue(output.indexOf("[chat] Reloaded 13 custom ambient speech rules") < output.indexOf("[blit]"), output);
        // The bubble's wrapped text of each frame; the portrait blit ends a frame.
        List<String> frames = new ArrayList<>();
        StringBuilder text = new StringBuilder();
        // Draw lines between portrait blits are joined with spaces to undo wrapping. The text
        // after the second space is kept, so "[draw] 244,284 abc" adds "abc".
        for (String line : output.split("\\R")) {
            if (line.startsWith("[draw] ")) {
                text.append(' ').append(line.substring(line.indexOf(' ', 7) + 1));
            } else if (line.contains("textures/gui/portrait/")) {
                frames.add(text.toString().strip());
                text.setLength(0);
            }
        }
        // Loading en_us lets the translation keys resolve to the same text the client drew.
        Language.load("en_us", List.of("nekomusume"));
        assertEquals(4, frames.size(), output);
        assertEquals("", frames.get(0), output);
        // Low health (priority 70) beats low armor (30; the stand-in player has no armor).
        assertTrue(lines("low_health", 3).contains(frames.get(1)), output);
        // Once the line has expired, low health is cooling down and the next rule wins.
        assertTrue(lines("low_armor", 2).contains(frames.get(2)), output);
        assertTrue(lines("lava", 2).contains(frames.get(3)), output);
        // Bottom-right by default: 640x360 screen, 100x126 portrait, 12 px margin.
        assertTrue(output.contains("[blit] 528,222 99,126 nekomusume:textures/gui/portrait/nekomusume_worried.png"), output);
    }
}
