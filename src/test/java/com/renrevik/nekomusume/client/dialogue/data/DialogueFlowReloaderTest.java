/*
 * Checks that dialogue nodes from the game directory load on top of the bundled ones. Each test
 * applies the bundled nodes from the classpath, writes loose files and zips under a temporary game
 * directory, then joins reloadGameDirectoryNow. Errors come back one per bad file, loose files
 * first, and a game-directory node with a bundled id replaces it. Each test ends by emptying
 * GAME_DIRECTORY_NODES and reapplying the combined nodes, because that state is static and would
 * carry into later tests.
 */
package com.renrevik.nekomusume.client.dialogue.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renrevik.nekomusume.TestFiles;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ClasspathResourceManager;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DialogueFlowReloaderTest {
    /**
     * A fresh directory for each test, handed to Minecraft as the game directory.
     */
    @TempDir
    Path dir;

    /** Loose files, then zips; one error per bad file; game-directory nodes replace bundled ones with their id. */
    @Test
    void gameDirectoryNodesLoadFromFilesAndZipsAndOverrideBundledIds() throws Exception {
        // Bundled nodes must be in place first, or the override and the node count could not be
        // observed.
        DialogueFlowReloader.applyBundledNodes(DialogueFlowLoader.loadBundled(new ClasspathResourceManager()));
        Path nodes = dir.resolve("nekomusume/dialogue_flow_nodes");
        TestFiles.write(nodes.resolve("nekomusume/root_greeting.json"), "{\"reply\": \"loose\"}");
        TestFiles.write(nodes.resolve("new_root.json"), "{\"reply\": \"new\"}");
        TestFiles.write(nodes.resolve("broken.json"), "{\"reply\": ");
        // This file and orphan.json each yield an error. The asserted order of New Root, broken,
        // orphan and then the zip's Upper before bad matches sorting by character code, where
        // capitals come first.
        TestFiles.write(nodes.resolve("New Root.json"), "{\"reply\": \"spaced\"}");
        TestFiles.write(nodes.resolve("orphan.json"), "{\"parent\": \"Root Greeting\", \"reply\": \"o\"}");
        // Entries inside the zip keep only the part from dialogue_flow_nodes on. The __MACOSX
        // entry adds no error, since exactly five errors are asserted. bad.json without a
        // namespace folder becomes nekomusume:bad.
        Path pack = TestFiles.zip(nodes.resolve("sub/pack.zip"), "x/dialogue_flow_nodes/nekomusume/root_greeting.json",
                "{\"reply\": {\"text\": \"zipped\"}}", "__MACOSX/dialogue_flow_nodes/x.json", "", "dialogue_flow_nodes/bad.json", "{}",
                "dialogue_flow_nodes/Upper.json", "{\"reply\": \"u\"}");

        // The reload returns a future, and join waits for it. The runtime is reset before it is
        // queried.
        List<String> errors = DialogueFlowReloader.reloadGameDirectoryNow(new Minecraft(dir.toFile())).join().errors();
        DialogueFlowRuntime.reset();

        assertTrue(errors.get(0).startsWith("Failed to parse dialogue flow node " + nodes.resolve("New Root.json") + ": "));
        assertTrue(errors.get(1).startsWith("Failed to parse dialogue flow node " + nodes.resolve("broken.json") + ": "));
        assertTrue(errors.get(2).startsWith("Failed to parse dialogue flow node " + nodes.resolve("orphan.json") + ": "));
        assertTrue(errors.get(3).startsWith("Failed to parse dialogue flow node " + pack + "!dialogue_flow_nodes/Upper.json: "));
        assertEquals(List.of("Failed to parse dialogue flow node " + pack + "!dialogue_flow_nodes/bad.json: "
                + "Dialogue flow node nekomusume:bad must define reply, replies, or lines."), errors.subList(4, errors.size()));
        // Five bundled nodes plus new_root make 6. Both overrides of root_greeting reuse an
        // existing id, so they add nothing.
        assertEquals(6, DialogueFlowReloader.loadedNodeCount());
        // The zipped reply wins over the loose one because zips are read after loose files.
        assertEquals("zipped", DialogueFlowRuntime.chooseReply(ResourceLocation.parse("nekomusume:root_greeting")).orElseThrow().reply());

        DialogueFlowReloader.GAME_DIRECTORY_NODES.set(DialogueFlowLoadResult.empty());
        DialogueFlowReloader.applyCombinedNodes();
    }

    /** Root choices follow the sorted files, bundled ones first, the same on every start. */
    @Test
    void rootChoicesKeepTheSortedFileOrder() throws Exception {
        DialogueFlowReloader.applyBundledNodes(DialogueFlowLoader.loadBundled(new ClasspathResourceManager()));
        // The two bundled roots come first, then ten names already in alphabetical order, so the
        // expected list is the sorted file order.
        List<String> expected = new ArrayList<>(List.of("nekomusume:root_greeting", "nekomusume:root_soft_prompt"));
        for (String name : List.of("amber", "birch", "cedar", "daisy", "ember", "fern", "grove", "hazel", "iris", "juniper")) {
            TestFiles.write(dir.resolve("nekomusume/dialogue_flow_nodes/" + name + ".json"), "{\"reply\": \"r\"}");
            expected.add("nekomusume:" + name);
        }

        DialogueFlowReloader.reloadGameDirectoryNow(new Minecraft(dir.toFile())).join();
        DialogueFlowRuntime.reset();
        List<String> roots = DialogueFlowRuntime.selectableChoices().stream().map(choice -> choice.id().toString()).toList();
        // Cleanup runs before the assertion, so a failing check still leaves no game-directory
        // nodes behind.
        DialogueFlowReloader.GAME_DIRECTORY_NODES.set(DialogueFlowLoadResult.empty());
        DialogueFlowReloader.applyCombinedNodes();

        assertEquals(expected, roots);
    }
}
