/*
 * Tests how bundled and game-directory reaction rules combine. Bundled rules from the classpath
 * are applied first. Then loose files and zip packs under nekomusume/portrait_reaction_rules are
 * loaded, one error per bad file. A game-directory rule whose id matches a bundled one replaces
 * it. The reaction runtime is then queried to show which rule is in effect, and the game-directory
 * set is cleared afterward.
 */
package com.renrevik.nekomusume.client.portrait.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renrevik.nekomusume.TestFiles;
import com.renrevik.nekomusume.client.gui.portrait.ClientPortraitReactionRuntime;
import java.nio.file.Path;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.server.packs.resources.ClasspathResourceManager;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ClientPortraitReactionRuleReloaderTest {
    @TempDir
    Path dir;

    /** Loose files, then zips; one error per bad file; game-directory rules replace bundled ones with their id. */
    @Test
    void gameDirectoryRulesLoadFromFilesAndZipsAndOverrideBundledIds() throws Exception {
        // The bundled rules must be in place first, so that the override of nekomusume:happy below
        // has something to replace.
        ClientPortraitReactionRuleReloader.applyBundledRules(ClientPortraitReactionRuleLoader.loadBundled(new ClasspathResourceManager()));
        Path rules = dir.resolve("nekomusume/portrait_reaction_rules");
        // A loose file gets the nekomusume namespace and its name as path (as broken.json shows),
        // so this is nekomusume:happy.
        TestFiles.write(rules.resolve("happy.json"), "{\"state\": \"bow\", \"keywords\": [\"yay\"]}");
        TestFiles.write(rules.resolve("mymod/wave.json"), "{\"state\": \"wave_hello\", \"keywords\": [\"hiya\"]}");
        // A state alone is not enough; a rule needs some trigger list.
        TestFiles.write(rules.resolve("broken.json"), "{\"state\": \"bow\"}");
        TestFiles.write(rules.resolve("Bow Copy.json"), "{\"state\": \"bow\", \"keywords\": [\"b\"]}");
        // The zip entry under portrait_reaction_rules/nekomusume/ is also nekomusume:happy,
        // mapping "yay" to proud. Entries directly under mymod/ are read too, but one is not JSON
        // and one has capitals in its name.
        Path pack = TestFiles.zip(rules.resolve("pack.zip"), "portrait_reaction_rules/nekomusume/happy.json",
                "{\"state\": \"proud\", \"keywords\": [\"yay\"]}", "mymod/x.json", "not json",
                "mymod/Upper.json", "{\"state\": \"bow\", \"keywords\": [\"u\"]}");

        List<String> errors = ClientPortraitReactionRuleReloader.reloadGameDirectoryNow(new Minecraft(dir.toFile())).join().errors();

        // The error order is loose files by name ("Bow Copy" sorts before "broken"), then zip
        // entries written as zip path, then "!", then the entry name.
        assertTrue(errors.get(0).startsWith("Failed to parse portrait reaction rule " + rules.resolve("Bow Copy.json") + ": "), errors.toString());
        assertEquals("Failed to parse portrait reaction rule " + rules.resolve("broken.json") + ": Portrait reaction rule "
                + "nekomusume:broken must define keywords, contains_any, contains_all, or ai_moods.", errors.get(1));
        assertTrue(errors.get(2).startsWith("Failed to parse portrait reaction rule " + pack + "!mymod/Upper.json: "), errors.toString());
        assertTrue(errors.get(3).startsWith("Failed to parse portrait reaction rule " + pack + "!mymod/x.json: "), errors.toString());
        // The count covers the combined set, bundled rules included.
        assertEquals(14, ClientPortraitReactionRuleReloader.loadedRuleCount());
        // The zip copy of nekomusume:happy was loaded last, so "yay" now yields proud instead of
        // the loose file's bow.
        assertEquals("proud", ClientPortraitReactionRuntime.reactToPlayerMessage("yay").getState());
        // With the combined rules, an AI mood of "happy" selects no state and yields the empty
        // string.
        assertEquals("", ClientPortraitReactionRuntime.reactWithAiMood("", "happy").getState());

        // Clears the game-directory rules and recombines, leaving only the bundled ones for other
        // tests.
        ClientPortraitReactionRuleReloader.GAME_DIRECTORY_RULES.set(ClientPortraitReactionRuleLoadResult.empty());
        ClientPortraitReactionRuleReloader.applyCombinedRules();
    }
}
