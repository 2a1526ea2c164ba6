/*
 * Keeps the current bundled and game-directory node sets in atomic references and merges them into
 * DialogueFlowRuntime whenever either one changes. Bundled nodes arrive through applyBundledNodes.
 * reloadGameDirectoryNow loads game-directory nodes on demand on a background thread, and these
 * replace bundled nodes that have the same id.
 */
package com.renrevik.nekomusume.client.dialogue.data;

import com.mojang.logging.LogUtils;

import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;

import org.slf4j.Logger;

public final class DialogueFlowReloader {
    public static final Logger LOGGER = LogUtils.getLogger();
    /**
     * A single daemon thread runs reloads one at a time and does not keep the JVM alive at exit.
     */
    public static final ExecutorService RELOAD_EXECUTOR = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "Nekomusume Dialogue Flow Reloader");
        thread.setDaemon(true);
        return thread;
    });
    public static final AtomicReference<DialogueFlowLoadResult> BUNDLED_NODES =
            new AtomicReference<>(DialogueFlowLoadResult.empty());
    public static final AtomicReference<DialogueFlowLoadResult> GAME_DIRECTORY_NODES =
            new AtomicReference<>(DialogueFlowLoadResult.empty());
    public static final AtomicBoolean GAME_DIRECTORY_RELOAD_RUNNING = new AtomicBoolean();

    private DialogueFlowReloader() {
    }

    public static void applyBundledNodes(DialogueFlowLoadResult result) {
        BUNDLED_NODES.set(result);
        applyCombinedNodes();
    }

    public static CompletableFuture<DialogueFlowLoadResult> reloadGameDirectoryNow(Minecraft minecraft) {
        if (minecraft == null || minecraft.gameDirectory == null) {
            return CompletableFuture.failedFuture(new IllegalStateException("Minecraft game directory is unavailable."));
        }
        // Only one manual reload may be in flight; a second call gets an already failed future
        // instead of being queued.
        if (!GAME_DIRECTORY_RELOAD_RUNNING.compareAndSet(false, true)) {
            return CompletableFuture.failedFuture(new IllegalStateException("Dialogue flow reload is already running."));
        }

        Path gameDirectory = minecraft.gameDirectory.toPath();
        return CompletableFuture.supplyAsync(() -> DialogueFlowLoader.loadGameDirectory(gameDirectory), RELOAD_EXECUTOR)
                .whenComplete((snapshot, throwable) -> {
                    try {
                        if (throwable != null) {
                            // Scan and parse problems arrive as errors inside the snapshot, so
                            // this branch sees only unexpected exceptions, and the previous
                            // game-directory nodes stay in place.
                            LOGGER.warn("Failed to manually reload game-directory dialogue flow nodes.", throwable);
                            return;
                        }
                        GAME_DIRECTORY_NODES.set(snapshot.result());
                        applyCombinedNodes();
                    } finally {
                        GAME_DIRECTORY_RELOAD_RUNNING.set(false);
                    }
                })
                .thenApply(DialogueFlowDirectorySnapshot::result);
    }

    /**
     * Synchronized because both the reload listener and the reload thread call this; each call
     * reads both references fresh.
     */
    public static synchronized void applyCombinedNodes() {
        DialogueFlowLoadResult bundled = BUNDLED_NODES.get();
        DialogueFlowLoadResult gameDirectory = GAME_DIRECTORY_NODES.get();
        Map<ResourceLocation, DialogueFlowNode> nodes = new LinkedHashMap<>(bundled.nodes());
        // putAll after the bundled copy lets game-directory nodes win on id clashes: 10 bundled
        // and 3 custom nodes sharing one id give 12 nodes.
        nodes.putAll(gameDirectory.nodes());
        DialogueFlowRuntime.replaceNodes(nodes.values().stream().toList());
        LOGGER.info(
                "Loaded {} dialogue flow nodes ({} bundled, {} game-directory/custom-pack).",
                nodes.size(),
                bundled.nodes().size(),
                gameDirectory.nodes().size()
        );
    }

    public static int loadedNodeCount() {
        // Repeats the merge without publishing it, so the count is of distinct ids.
        Map<ResourceLocation, DialogueFlowNode> nodes = new LinkedHashMap<>(BUNDLED_NODES.get().nodes());
        nodes.putAll(GAME_DIRECTORY_NODES.get().nodes());
        return nodes.size();
    }
}
