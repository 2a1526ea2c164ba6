/*
 * Checks that a launcher run constructs the mod, runs common setup and writes the client config
 * with its default sections. It then checks that a second run leaves a hand-edited config exactly
 * as it was written.
 */
package com.renrevik.nekomusume;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class NekomusumeStartTest {
    @TempDir
    Path gameDir;

    @Test
    void launcherConstructsTheModWritesItsConfigAndRunsCommonSetup() throws Exception {
        // The script is a single tick; the whole run's console output is searched for the two
        // bootstrap log lines.
        String output = LauncherRun.run(gameDir, "tick");
        assertTrue(output.contains("Nekomusume bootstrap completed."), output);
        assertTrue(output.contains("Nekomusume common setup completed."), output);
        Path config = gameDir.resolve("config/nekomusume-client.toml");
        String toml = Files.readString(config);
        assertTrue(toml.contains("[aiApi]") && toml.contains("renderMode = \"TWO_D_SPRITESHEET\""), toml);

        // The replacement starts at the [ambient] header, so only the first aiEnabled after it
        // flips, and a key with the same name in an earlier section keeps its value.
        int ambient = toml.indexOf("[ambient]");
        String edited = toml.substring(0, ambient) + toml.substring(ambient).replaceFirst("aiEnabled = true", "aiEnabled = false");
        Files.writeString(config, edited);
        // The empty script only starts the client and quits. Comparing the whole file afterwards
        // shows that loading the config rewrote neither the edited value nor any other text.
        LauncherRun.run(gameDir, "");
        String reloaded = Files.readString(config);
        assertEquals(edited, reloaded);
    }
}
