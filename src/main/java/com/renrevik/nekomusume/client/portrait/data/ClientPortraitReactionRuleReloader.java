/*
 * Keeps the latest bundled rules and game-directory rules in two atomic slots, merges them and
 * pushes the combined list to ClientPortraitReactionRuntime. Bundled rules arrive through the
 * resource reload. Game-directory rules load on demand on a single background thread, and a flag
 * allows only one such load at a time. Either update triggers the same merge, in which
 * game-directory rules override bundled rules with the same id.
 */
package com.renrevik.nekomusume.client.portrait.data;

import com.mojang.logging.LogUtils;
import com.renrevik.nekomusume.client.gui.portrait.ClientPortraitReactionRuntime;
import com.renrevik.nekomusume.common.portrait.PortraitReactionRule;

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

public final class ClientPortraitReactionRuleReloader {
    public static final Logger LOGGER = LogUtils.getLogger();
    /**
     * One daemon thread serves all manual loads, so they never run in parallel, and the thread
     * does not keep the game from exiting.
     */
    public static final ExecutorService RELOAD_EXECUTOR = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "Nekomusume Portrait Reaction Rule Reloader");
        thread.setDaemon(true);
        return thread;
    });
    /**
     * Both slots start empty, so merging before any load simply yields no rules.
     */
    public static final AtomicReference<ClientPortraitReactionRuleLoadResult> BUNDLED_RULES = new AtomicReference<>(ClientPortraitReactionRuleLoadResult.empty());
    public static final AtomicReference<ClientPortraitReactionRuleLoadResult> GAME_DIRECTORY_RULES = new AtomicReference<>(ClientPortraitReactionRuleLoadResult.empty());
    public static final AtomicBoolean GAME_DIRECTORY_RELOAD_RUNNING = new AtomicBoolean();

    private ClientPortraitReactionRuleReloader() {
    }

    public static void applyBundledRules(ClientPortraitReactionRuleLoadResult result) {
        BUNDLED_RULES.set(result);
        applyCombinedRules();
    }

    /**
     * Fails at once when there is no game directory, or when another manual reload holds the flag.
     * The flag is cleared in a finally block after completion, even on failure. If the load
     * throws, nothing is replaced and the returned future completes exceptionally. The merge and
     * push run on the reload thread.
     */
    public static CompletableFuture<ClientPortraitReactionRuleLoadResult> reloadGameDirectoryNow(Minecraft minecraft) {
        if (minecraft == null || minecraft.gameDirectory == null) {
            return CompletableFuture.failedFuture(new IllegalStateException("Minecraft game directory is unavailable."));
        }
        if (!GAME_DIRECTORY_RELOAD_RUNNING.compareAndSet(false, true)) {
            return CompletableFuture.failedFuture(new IllegalStateException("Portrait reaction rule reload is already running."));
        }
        Path gameDirectory = minecraft.gameDirectory.toPath();
        return CompletableFuture
                .supplyAsync(() -> ClientPortraitReactionRuleLoader.loadGameDirectory(gameDirectory), RELOAD_EXECUTOR)
                .whenComplete((snapshot, throwable) -> {
                    try {
                        if (throwable != null) {
                            LOGGER.warn("Failed to manually reload game-directory portrait reaction rules.", throwable);
                            return;
                        }
                        GAME_DIRECTORY_RULES.set(snapshot.result());
                        applyCombinedRules();
                    } finally {
                        GAME_DIRECTORY_RELOAD_RUNNING.set(false);
                    }
                })
                .thenApply(ClientPortraitReactionRuleDirectorySnapshot::result);
    }

    /**
     * Synchronized so that a bundled apply and a manual reload cannot interleave their merges.
     * Bundled rules go in first and game-directory rules with the same id overwrite them in place,
     * so their position in the list follows bundled order.
     */
    public static synchronized void applyCombinedRules() {
        ClientPortraitReactionRuleLoadResult bundled = BUNDLED_RULES.get();
        ClientPortraitReactionRuleLoadResult gameDirectory = GAME_DIRECTORY_RULES.get();
        Map<ResourceLocation, PortraitReactionRule> rules = new LinkedHashMap<>(bundled.rules());
        rules.putAll(gameDirectory.rules());
        ClientPortraitReactionRuntime.replaceRules(rules.values().stream().toList());
        LOGGER.info("Loaded {} portrait reaction rules ({} bundled, {} game-directory/custom-pack).",
                rules.size(),
                bundled.rules().size(),
                gameDirectory.rules().size());
    }

    /**
     * Repeats the merge only to count distinct ids. For example, 10 bundled and 3 game-directory
     * rules sharing 1 id give 12.
     */
    public static int loadedRuleCount() {
        Map<ResourceLocation, PortraitReactionRule> rules = new LinkedHashMap<>(BUNDLED_RULES.get().rules());
        rules.putAll(GAME_DIRECTORY_RULES.get().rules());
        return rules.size();
    }
}
