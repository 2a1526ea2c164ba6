/*
 * Builds a game directory with loose rule files and two zips, loads it with
 * ClientAmbientSpeechRuleLoader, and checks which ids load, the line each gives, and the errors in
 * order. Each rule has an always-true condition, all_of with no terms, and one line, so the chosen
 * line shows where the rule came from.
 */
package com.renrevik.nekomusume.client.ambient.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renrevik.nekomusume.TestFiles;
import com.renrevik.nekomusume.client.ambient.AmbientSpeechContext;
import com.renrevik.nekomusume.client.ambient.AmbientSpeechRule;
import java.nio.file.Path;
import java.util.Map;
import java.util.stream.Collectors;
import net.minecraft.resources.ResourceLocation;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ClientAmbientSpeechRuleLoaderTest {
    @TempDir
    Path dir;

    private static String rule(String text) {
        return "{\"condition\": {\"type\": \"all_of\", \"terms\": []}, \"lines\": [{\"text\": \"" + text + "\"}]}";
    }

    /**
     * Maps each rule id to the line it selects at time 0; orElseThrow fails the test if a rule
     * gives no line.
     */
    private static Map<String, String> lines(Map<ResourceLocation, AmbientSpeechRule> rules) {
        return rules.values().stream().collect(Collectors.toMap(rule -> rule.id().toString(),
                rule -> rule.selectLine(AmbientSpeechContext.from(0)).orElseThrow().component().getString()));
    }

    @Test
    void gameDirectoryReadsLooseFilesThenZipsWithOneErrorPerBadFile() throws Exception {
        Path rules = dir.resolve("nekomusume/ambient_speech_rules");
        // A file at the root gets the nekomusume namespace, so plain.json loads as
        // nekomusume:plain.
        TestFiles.write(rules.resolve("plain.json"), rule("plain"));
        TestFiles.write(rules.resolve("mymod/deep/a.json"), rule("loose"));
        TestFiles.write(rules.resolve("mymod/broken.json"), "{");
        // Names that make no valid id fail alone.
        TestFiles.write(rules.resolve("My Rule.json"), rule("spaced"));
        // In a zip, the path after ambient_speech_rules/ gives the id, with or without a leading
        // folder, and other/b.json loads as other:b. The __MACOSX entry adds neither a rule nor an
        // error.
        Path pack = TestFiles.zip(rules.resolve("pack.zip"),
                "pack/ambient_speech_rules/mymod/deep/a.json", rule("zipped"),
                "ambient_speech_rules/z.json", rule("z"),
                "ambient_speech_rules/Upper.json", rule("upper"),
                "other/b.json", rule("b"),
                "__MACOSX/ambient_speech_rules/._c.json", "junk",
                "bad/x.json", "[]");
        // Text with a .zip name cannot be opened as an archive and gives one read error for the
        // whole file.
        Path corrupt = TestFiles.write(rules.resolve("corrupt.zip"), "not a zip");

        ClientAmbientSpeechRuleLoadResult result = ClientAmbientSpeechRuleLoader.loadGameDirectory(dir).result();

        // Only four rules load; the zipped mymod:deep/a takes the place of the loose rule with the
        // same id.
        assertEquals(Map.of("nekomusume:plain", "plain", "mymod:deep/a", "zipped", "nekomusume:z", "z", "other:b", "b"),
                lines(result.rules()));
        // The five errors come from the spaced name, the loose broken file, the corrupt zip, the
        // upper-case entry and the array in bad/x.json, in the order asserted below.
        assertEquals(5, result.errors().size(), result.errors().toString());
        assertTrue(result.errors().get(0).startsWith("Failed to parse ambient speech rule " + rules.resolve("My Rule.json") + ": "));
        assertTrue(result.errors().get(1).startsWith("Failed to parse ambient speech rule " + rules.resolve("mymod/broken.json") + ": "));
        assertTrue(result.errors().get(2).startsWith("Failed to read ambient speech rule zip " + corrupt + ": "));
        // Errors inside a zip name the zip path, then "!", then the entry name.
        assertTrue(result.errors().get(3).startsWith("Failed to parse ambient speech rule " + pack + "!ambient_speech_rules/Upper.json: "));
        assertEquals("Failed to parse ambient speech rule " + pack + "!bad/x.json: Expected ambient speech rule to be a JsonObject, was an array ([])",
                result.errors().get(4));
    }
}
