/*
 * Runs one launcher reload in a temp game directory that already holds one edited ambient rule. It
 * then checks the logged load counts, that default JSON files were copied into the game directory
 * for each bundled kind, and that the existing file kept its "{}" content.
 */
package com.renrevik.nekomusume.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renrevik.nekomusume.LauncherRun;
import com.renrevik.nekomusume.TestFiles;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class NekomusumeClientResourceReloadTest {
    @TempDir
    Path gameDir;

    @Test
    void launcherReloadLoadsBundledDataAndCopiesDefaultsWithoutOverwritingEdits() throws Exception {
        Path data = gameDir.resolve("nekomusume");
        // The edited file has the name of a bundled rule, so the copy skips it: 12 files are
        // generated, yet 13 are on disk afterwards.
        Path edited = TestFiles.write(data.resolve("ambient_speech_rules/nekomusume/night.json"), "{}");

        String output = LauncherRun.run(gameDir, "reload");

        assertTrue(output.contains("Loaded 13 ambient speech rules (13 bundled, 0 game-directory/custom-pack)."), output);
        assertTrue(output.contains("Loaded 5 dialogue flow nodes (5 bundled, 0 game-directory/custom-pack)."), output);
        assertTrue(output.contains("Loaded 13 portrait reaction rules (13 bundled, 0 game-directory/custom-pack)."), output);
        assertTrue(output.contains("Loaded 14 portrait appearances."), output);
        assertTrue(output.contains("Generated 12 default ambient speech rule JSON files"), output);
        // Splitting with limit -1 counts occurrences: text that holds the phrase once splits into
        // two parts, giving 1. The node defaults must therefore be generated exactly once in the
        // run.
        assertEquals(1, output.split("Generated 5 default dialogue flow node", -1).length - 1, output);
        assertEquals(13, count(data.resolve("ambient_speech_rules/nekomusume")));
        assertEquals(5, count(data.resolve("dialogue_flow_nodes/nekomusume")));
        assertEquals(13, count(data.resolve("portrait_reaction_rules/nekomusume")));
        assertEquals("{}", Files.readString(edited));
    }

    /**
     * Files.list does not descend into subdirectories, so only .json names directly inside are
     * counted; the try closes the stream.
     */
    private static long count(Path directory) throws Exception {
        try (Stream<Path> files = Files.list(directory)) {
            return files.filter(file -> file.toString().endsWith(".json")).count();
        }
    }
}
