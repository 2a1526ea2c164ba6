/*
 * Tests loading portrait appearances from the game directory. Loose JSON files under
 * nekomusume/portrait_appearances are read first, then zip packs in the same folder. Each bad file
 * yields exactly one error, and a later appearance with the same state replaces an earlier or
 * built-in one. The test resets the game-directory set at the end, because the combined
 * appearances are shared.
 */
package com.renrevik.nekomusume.client.portrait.appearance;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renrevik.nekomusume.TestFiles;
import java.nio.file.Path;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ClientPortraitAppearanceReloaderTest {
    @TempDir
    Path dir;

    /** Loose files, then zips; one error per bad file; game-directory appearances replace built-in ones by state. */
    @Test
    void gameDirectoryAppearancesLoadFromFilesAndZipsAndOverrideByState() throws Exception {
        Path appearances = dir.resolve("nekomusume/portrait_appearances");
        // An explicit "state" field sets the state, so this file under mymod/ applies to "happy".
        TestFiles.write(appearances.resolve("mymod/cheerful.json"), "{\"state\": \"happy\", \"player_skin\": {}}");
        TestFiles.write(appearances.resolve("new-state.json"), "{\"player_skin\": {}}");
        // A top-level array instead of an object must be reported as a parse error.
        TestFiles.write(appearances.resolve("b.json"), "[1]");
        // A space and capitals are not allowed in a resource path, so this valid JSON is still
        // rejected (the zip entry Upper.json likewise).
        TestFiles.write(appearances.resolve("Happy Look.json"), "{\"player_skin\": {}}");
        // Zip entries are found even under an extra leading folder; this cheerful.json also
        // targets "happy" but names a skin texture.
        Path pack = TestFiles.zip(appearances.resolve("pack.zip"), "res/portrait_appearances/mymod/cheerful.json",
                "{\"state\": \"happy\", \"player_skin\": {\"texture\": \"mymod:skin.png\"}}", "portrait_appearances/d.json", "{\"player_skin\": 1}",
                "portrait_appearances/Upper.json", "{\"player_skin\": {}}");

        List<String> errors = ClientPortraitAppearanceReloader.reloadGameDirectoryNow(new Minecraft(dir.toFile())).join().errors();

        // Errors come in a fixed order: loose files first by name ("Happy Look" sorts before "b"),
        // then zip entries, which are reported as zip path, then "!", then the entry name.
        assertTrue(errors.get(0).startsWith("Failed to parse portrait appearance " + appearances.resolve("Happy Look.json") + ": "));
        assertTrue(errors.get(1).startsWith("Failed to parse portrait appearance " + appearances.resolve("b.json") + ": "));
        assertTrue(errors.get(2).startsWith("Failed to parse portrait appearance " + pack + "!portrait_appearances/Upper.json: "));
        assertEquals(List.of("Failed to parse portrait appearance " + pack + "!portrait_appearances/d.json: "
                + "Expected player_skin to be a JsonObject, was a number (1)"), errors.subList(3, errors.size()));
        // The count covers the combined set, built-in appearances included.
        assertEquals(15, ClientPortraitAppearanceReloader.loadedAppearanceCount());
        // The zip is read after the loose files, so its "happy" appearance, with its texture, is
        // the one in effect.
        assertEquals(ResourceLocation.parse("mymod:skin.png"), ClientPortraitAppearanceReloader.appearance("happy").orElseThrow().playerSkin().texture());

        // Clears the game-directory appearances and recombines, so later tests see only the
        // built-in set.
        ClientPortraitAppearanceReloader.GAME_DIRECTORY_APPEARANCES.set(ClientPortraitAppearanceLoadResult.empty());
        ClientPortraitAppearanceReloader.applyCombinedAppearances();
    }
}
