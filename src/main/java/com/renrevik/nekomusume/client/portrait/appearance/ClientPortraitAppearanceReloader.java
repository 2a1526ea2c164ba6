/*
 * Holds the portrait appearances the client uses, merged from three layers: built-in defaults made
 * from each PortraitExpression, bundled results pushed by the reload listener, and game-directory
 * results loaded on a single background thread on request. Each change to a layer calls
 * applyCombinedAppearances, which rebuilds an immutable map keyed by normalized state and
 * publishes it through an AtomicReference, so readers such as appearance() take no lock. A flag
 * lets only one game-directory reload run at a time.
 */
package com.renrevik.nekomusume.client.portrait.appearance;

import com.mojang.logging.LogUtils;
import com.renrevik.nekomusume.client.NekomusumeClientResourceLocations;
import com.renrevik.nekomusume.client.gui.portrait.PortraitExpression;

import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;

import org.slf4j.Logger;

public final class ClientPortraitAppearanceReloader {
    public static final Logger LOGGER = LogUtils.getLogger();
    /**
     * One daemon thread runs game-directory scans in order and does not keep the JVM alive at
     * exit.
     */
    public static final ExecutorService RELOAD_EXECUTOR = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "Nekomusume Portrait Appearance Reloader");
        thread.setDaemon(true);
        return thread;
    });
    /**
     * Each layer starts empty, so before any load only the defaults are visible.
     */
    public static final AtomicReference<ClientPortraitAppearanceLoadResult> BUNDLED_APPEARANCES =
            new AtomicReference<>(ClientPortraitAppearanceLoadResult.empty());
    public static final AtomicReference<ClientPortraitAppearanceLoadResult> GAME_DIRECTORY_APPEARANCES =
            new AtomicReference<>(ClientPortraitAppearanceLoadResult.empty());
    /**
     * Published lookup map; it is replaced whole, never changed in place.
     */
    public static final AtomicReference<Map<String, PortraitAppearanceDefinition>> APPEARANCES_BY_STATE =
            new AtomicReference<>(Map.of());
    /**
     * True while a game-directory reload is in flight; set by compareAndSet and cleared when the
     * load completes.
     */
    public static final AtomicBoolean GAME_DIRECTORY_RELOAD_RUNNING = new AtomicBoolean();

    private ClientPortraitAppearanceReloader() {
    }

    static {
        // Runs after the fields above are initialized, since static initializers run in text
        // order, so the defaults are available before any reload; placed above them it would read
        // null references.
        applyCombinedAppearances();
    }

    public static void applyBundledAppearances(ClientPortraitAppearanceLoadResult result) {
        BUNDLED_APPEARANCES.set(result);
        applyCombinedAppearances();
    }

    /**
     * Fails at once if there is no game directory or another reload is running; otherwise scans on
     * RELOAD_EXECUTOR. On success the game-directory layer is replaced and the merged map rebuilt;
     * on failure the old layer stays. The returned future carries the load result or the
     * exception.
     */
    public static CompletableFuture<ClientPortraitAppearanceLoadResult> reloadGameDirectoryNow(Minecraft minecraft) {
        if (minecraft == null || minecraft.gameDirectory == null) {
            return CompletableFuture.failedFuture(new IllegalStateException("Minecraft game directory is unavailable."));
        }
        if (!GAME_DIRECTORY_RELOAD_RUNNING.compareAndSet(false, true)) {
            return CompletableFuture.failedFuture(new IllegalStateException("Portrait appearance reload is already running."));
        }

        Path gameDirectory = minecraft.gameDirectory.toPath();
        return CompletableFuture.supplyAsync(() -> ClientPortraitAppearanceLoader.loadGameDirectory(gameDirectory), RELOAD_EXECUTOR)
                .whenComplete((snapshot, throwable) -> {
                    try {
                        if (throwable != null) {
                            LOGGER.warn("Failed to manually reload game-directory portrait appearances.", throwable);
                            return;
                        }
                        GAME_DIRECTORY_APPEARANCES.set(snapshot.result());
                        applyCombinedAppearances();
                    } finally {
                        // Clearing the flag in finally keeps a failed scan or a throwing rebuild
                        // from blocking every later reload.
                        GAME_DIRECTORY_RELOAD_RUNNING.set(false);
                    }
                })
                .thenApply(ClientPortraitAppearanceDirectorySnapshot::result);
    }

    /**
     * Null or blank ids give empty; others are trimmed and '-' becomes '_', so "happy-face" finds
     * an appearance whose state is "happy_face".
     */
    public static Optional<PortraitAppearanceDefinition> appearance(String stateId) {
        if (stateId == null || stateId.isBlank()) {
            return Optional.empty();
        }
        return Optional.ofNullable(APPEARANCES_BY_STATE.get().get(normalize(stateId)));
    }

    /**
     * Counts distinct normalized states, which can be fewer than the definitions loaded when
     * several share a state.
     */
    public static int loadedAppearanceCount() {
        return APPEARANCES_BY_STATE.get().size();
    }

    /**
     * Synchronized so rebuilds from the resource reload and the background thread run one at a
     * time, each reading both layers and publishing before the next starts.
     */
    public static synchronized void applyCombinedAppearances() {
        Map<ResourceLocation, PortraitAppearanceDefinition> appearances = defaultAppearances();
        // Later putAll calls win on equal ids, so bundled entries replace defaults and
        // game-directory entries replace both.
        appearances.putAll(BUNDLED_APPEARANCES.get().appearances());
        appearances.putAll(GAME_DIRECTORY_APPEARANCES.get().appearances());

        Map<String, PortraitAppearanceDefinition> byState = new LinkedHashMap<>();
        // A second round of overriding: when several definitions share a normalized state, the one
        // last in map order wins, even across different ids.
        appearances.values().forEach(appearance -> byState.put(normalize(appearance.state()), appearance));
        // Map.copyOf makes the published map immutable, so readers never see a half-built rebuild.
        APPEARANCES_BY_STATE.set(Map.copyOf(byState));
        LOGGER.info("Loaded {} portrait appearances.", byState.size());
    }

    /**
     * Builds one sprite-sheet definition per PortraitExpression with id default/ plus its state id
     * through NekomusumeClientResourceLocations.location, a fixed 256 by 324 frame at source (0,
     * 86) with steps of 256 and 512, HOLD_LAST playback held 30000 ms, and a player skin with no
     * texture at scale 1.0.
     */
    private static Map<ResourceLocation, PortraitAppearanceDefinition> defaultAppearances() {
        Map<ResourceLocation, PortraitAppearanceDefinition> appearances = new LinkedHashMap<>();
        for (PortraitExpression expression : PortraitExpression.values()) {
            ResourceLocation id = NekomusumeClientResourceLocations.location("default/" + expression.stateId());
            // Rows round up, e.g. 10 frames in 4 columns give (10 + 3) / 4 = 3; frame time splits
            // the total duration over the frames, e.g. 1000 ms over 10 frames gives 100, and both
            // floor at 1.
            appearances.put(id, new PortraitAppearanceDefinition(
                    id,
                    expression.stateId(),
                    new PortraitSpriteSheetDefinition(
                            expression.texture(),
                            expression.textureWidth(),
                            expression.textureHeight(),
                            0,
                            86,
                            256,
                            324,
                            256,
                            512,
                            expression.frameColumns(),
                            Math.max(1, (expression.frameCount() + expression.frameColumns() - 1) / expression.frameColumns()),
                            expression.frameCount(),
                            Math.max(1L, (long) expression.animationDurationMillis() / Math.max(1, expression.frameCount())),
                            PortraitPlaybackMode.HOLD_LAST,
                            30000L
                    ),
                    new PortraitPlayerSkinDefinition(null, false, 1.0F),
                    null
            ));
        }
        return appearances;
    }

    /**
     * Same rule the definition record applies to its state, so stored keys and lookups agree.
     */
    private static String normalize(String stateId) {
        return stateId.trim().replace('-', '_');
    }
}
