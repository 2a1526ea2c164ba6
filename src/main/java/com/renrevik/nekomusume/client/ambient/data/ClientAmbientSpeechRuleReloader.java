/*
 * Keeps the latest bundled and game-directory results in two atomic references and rebuilds the
 * active registration whenever either one is replaced. Bundled results arrive from the resource
 * reload listener. Game-directory loads run on one daemon thread, and a flag turns away a second
 * request while one is still running. When merging, a game-directory rule replaces a bundled rule
 * with the same id.
 */
package com.renrevik.nekomusume.client.ambient.data;

import com.mojang.logging.LogUtils;
import com.renrevik.nekomusume.client.ambient.AmbientSpeechRegistration;
import com.renrevik.nekomusume.client.ambient.AmbientSpeechRule;
import com.renrevik.nekomusume.client.status.ClientPlayerStatusTracker;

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

/**
 * Applies bundled ambient speech rules jointly with files from the game directory.
 */
public final class ClientAmbientSpeechRuleReloader {
    public static final Logger LOGGER = LogUtils.getLogger();
    /**
     * A single thread runs game-directory loads in submission order; the daemon flag keeps it from
     * holding the JVM open at exit.
     */
    public static final ExecutorService RELOAD_EXECUTOR = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "Nekomusume Ambient Speech Rule Reloader");
        thread.setDaemon(true);
        return thread;
    });
    /**
     * Both results start empty, so a merge works before either source has loaded.
     */
    public static final AtomicReference<ClientAmbientSpeechRuleLoadResult> BUNDLED_RULES =
            new AtomicReference<>(ClientAmbientSpeechRuleLoadResult.empty());
    public static final AtomicReference<ClientAmbientSpeechRuleLoadResult> GAME_DIRECTORY_RULES =
            new AtomicReference<>(ClientAmbientSpeechRuleLoadResult.empty());
    public static final AtomicBoolean GAME_DIRECTORY_RELOAD_RUNNING = new AtomicBoolean();

    public static void applyBundledRules(ClientAmbientSpeechRuleLoadResult result) {
        BUNDLED_RULES.set(result);
        applyCombinedRules();
    }

    public static CompletableFuture<ClientAmbientSpeechRuleLoadResult> reloadGameDirectoryNow(Minecraft minecraft) {
        if (minecraft == null || minecraft.gameDirectory == null) {
            return CompletableFuture.failedFuture(new IllegalStateException("Minecraft game directory is unavailable."));
        }
        // compareAndSet claims the flag atomically; a caller that loses gets a failed future and
        // no load is queued.
        if (!GAME_DIRECTORY_RELOAD_RUNNING.compareAndSet(false, true)) {
            return CompletableFuture.failedFuture(new IllegalStateException("Ambient speech rule reload is already running."));
        }

        Path gameDirectory = minecraft.gameDirectory.toPath();
        return CompletableFuture.supplyAsync(() -> ClientAmbientSpeechRuleLoader.loadGameDirectory(gameDirectory), RELOAD_EXECUTOR)
                .whenComplete((snapshot, throwable) -> {
                    try {
                        // On failure the stored game-directory rules are kept, and the returned
                        // future still completes exceptionally with the same error.
                        if (throwable != null) {
                            LOGGER.warn("Failed to manually reload game-directory ambient speech rules.", throwable);
                            return;
                        }
                        GAME_DIRECTORY_RULES.set(snapshot.result());
                        applyCombinedRules();
                    } finally {
                        // Clearing the flag in finally lets a later reload run even if merging
                        // throws.
                        GAME_DIRECTORY_RELOAD_RUNNING.set(false);
                    }
                })
                .thenApply(ClientAmbientSpeechRuleDirectorySnapshot::result);
    }

    /**
     * Synchronized because both the reload thread and the resource-reload apply step call it, and
     * merges must not interleave.
     */
    public static synchronized void applyCombinedRules() {
        ClientAmbientSpeechRuleLoadResult bundled = BUNDLED_RULES.get();
        ClientAmbientSpeechRuleLoadResult gameDirectory = GAME_DIRECTORY_RULES.get();
        Map<ResourceLocation, AmbientSpeechRule> rules = new LinkedHashMap<>(bundled.rules());
        // Game-directory rules go in second, so for an id present in both the game-directory rule
        // is kept, and the logged total can be lower than the two counts added.
        rules.putAll(gameDirectory.rules());
        ClientPlayerStatusTracker.replaceAmbientSpeechRegistration(AmbientSpeechRegistration.of(rules.values().stream().toList()));
        LOGGER.info(
                "Loaded {} ambient speech rules ({} bundled, {} game-directory/custom-pack).",
                rules.size(),
                bundled.rules().size(),
                gameDirectory.rules().size()
        );
    }

    /**
     * Counts distinct ids with the same merge, without rebuilding the registration.
     */
    public static int loadedRuleCount() {
        Map<ResourceLocation, AmbientSpeechRule> rules = new LinkedHashMap<>(BUNDLED_RULES.get().rules());
        rules.putAll(GAME_DIRECTORY_RULES.get().rules());
        return rules.size();
    }
}
