/*
 * Runs the whole client through LauncherRun to show that script-defined status drives an ambient
 * speech rule. A client script registers a boolean key "wet" and a sensor that stores whether the
 * player is in water. A game-directory rule in a pack folder speaks when client_status/wet is
 * true. The launcher commands reload the rules, put the player in water, tick and render.
 */
package com.renrevik.nekomusume.client.kubejs;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renrevik.nekomusume.LauncherRun;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class NekomusumeKubeJSPluginTest {
    @TempDir
    Path gameDir;

    @Test
    void clientScriptKeyAndSensorDriveAGameDirectoryAmbientRule() throws Exception {
        Path scripts = Files.createDirectories(gameDir.resolve("kubejs/client_scripts"));
        Files.writeString(scripts.resolve("wet.js"), """
                Nekomusume.registerBooleanMemoryKey("wet");
                Nekomusume.registerStatusSensor("wet", 0, 0, (context, memory) => {
                  memory.remember("wet", context.player().isInWater());
                });
                """);
        // The rule refers to the key as client_status/wet, because the script's plain id "wet"
        // gets the client_status/ prefix.
        Path rules = Files.createDirectories(gameDir.resolve("nekomusume/ambient_speech_rules/mypack"));
        Files.writeString(rules.resolve("wet.json"), """
                {"priority": 100, "condition": {"memory": "client_status/wet", "value": true},
                 "lines": [{"text": "You're soaked, nya!"}]}
                """);
        // Commands are separated by newlines and run in order, so the sensor sees the player in
        // water on the ticks before the render.
        String output = LauncherRun.run(gameDir,
                "/nekomusume reload ambient_speech_rules\nwait 1500\nplayer inWater true\ntick 5\nrender");
        assertTrue(output.contains("[kubejs] loaded wet.js"), output);
        // The spoken line must appear as the end of some draw-log line.
        assertTrue(output.lines().anyMatch(line -> line.startsWith("[draw] ") && line.endsWith(" You're soaked, nya!")), output);
    }
}
