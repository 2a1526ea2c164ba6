/*
 * Holds the client's single companion memory service and rebuilds it whenever the config-derived
 * mode changes. Each call to memoryService reads the current config into a ClientMemoryMode record
 * and compares it with the cached one. On a mismatch it builds one of three services: a disabled
 * one, an in-memory one, or a JSONL file-backed one. If the file-backed service throws while being
 * set up, the code logs a warning and falls back to in-memory memory. The method is synchronized,
 * so concurrent callers share one cached instance and one mode.
 */
package com.renrevik.nekomusume.client;

import com.mojang.logging.LogUtils;
import com.renrevik.nekomusume.common.config.NekomusumeConfig;
import com.renrevik.nekomusume.common.memory.CompanionMemoryService;
import com.renrevik.nekomusume.common.memory.CompanionMemoryServices;

import java.io.File;
import java.nio.file.Path;

import net.minecraft.client.Minecraft;

import org.slf4j.Logger;

public final class ClientMemoryRuntime {

    private static final Logger LOGGER = LogUtils.getLogger();
    private static final ClientMemoryRuntime INSTANCE = new ClientMemoryRuntime();
    /**
     * Fixed session key that also names the on-disk files, giving sessions/client.jsonl and
     * summaries/client.json under the memory directory.
     */
    private static final String SESSION_ID = "client";

    /**
     * Both fields are null until the first memoryService call and are only written inside that
     * synchronized method, always together.
     */
    private ClientMemoryMode activeMode;
    private CompanionMemoryService memoryService;

    private ClientMemoryRuntime() {
    }

    public static ClientMemoryRuntime get() {
        return INSTANCE;
    }

    public static String sessionId() {
        return SESSION_ID;
    }

    public synchronized CompanionMemoryService memoryService(Minecraft minecraft) {
        var nextMode = ClientMemoryMode.fromConfig(minecraft);
        // Record equality covers all four components, so changing any memory flag, or resolving to
        // a different game directory, swaps in a new service on the next call.
        if (memoryService == null || !nextMode.equals(activeMode)) {
            memoryService = createMemoryService(nextMode);
            activeMode = nextMode;
        }
        return memoryService;
    }

    private CompanionMemoryService createMemoryService(ClientMemoryMode mode) {
        // The enabled check comes first, so a disabled mode ignores the persistence and compaction
        // flags entirely.
        if (!mode.enabled()) {
            return CompanionMemoryServices.createDisabledDefault();
        }
        if (!mode.persistRawConversation()) {
            return CompanionMemoryServices.createInMemoryDefault(mode.asyncCompactionEnabled());
        }

        // For a game directory /game this yields /game/config/nekomusume/memory, with the
        // conversation log at /game/config/nekomusume/memory/sessions/client.jsonl.
        Path memoryDirectory = mode.gameDirectory().resolve("config").resolve("nekomusume").resolve("memory");
        Path rawConversationPath = memoryDirectory.resolve("sessions").resolve(SESSION_ID + ".jsonl");
        Path durableSummaryPath = memoryDirectory.resolve("summaries").resolve(SESSION_ID + ".json");

        // Only RuntimeException is caught here; the session then keeps working without
        // persistence, and the file-backed setup is retried on a later mode change.
        try {
            return CompanionMemoryServices.createJsonlDefault(
                    rawConversationPath,
                    durableSummaryPath,
                    mode.asyncCompactionEnabled()
            );
        } catch (RuntimeException exception) {
            LOGGER.warn("Failed to initialize persistent Nekomusume memory at {}. Falling back to session memory.",
                    memoryDirectory, exception);
            return CompanionMemoryServices.createInMemoryDefault(mode.asyncCompactionEnabled());
        }
    }

    /**
     * Snapshot of the config values and game directory that decide which service kind is built; it
     * doubles as the cache key.
     */
    private record ClientMemoryMode(
            boolean enabled,
            boolean persistRawConversation,
            boolean asyncCompactionEnabled,
            Path gameDirectory
    ) {

        private static ClientMemoryMode fromConfig(Minecraft minecraft) {
            return new ClientMemoryMode(
                    NekomusumeConfig.MEMORY_ENABLED.get(),
                    NekomusumeConfig.MEMORY_PERSIST_RAW_CONVERSATION.get(),
                    NekomusumeConfig.MEMORY_ASYNC_COMPACTION_ENABLED.get(),
                    gameDirectory(minecraft)
            );
        }

        private static Path gameDirectory(Minecraft minecraft) {
            // A null Minecraft falls back to the working directory. The path is made absolute and
            // normalized, so equivalent spellings of one directory compare equal and don't force a
            // rebuild.
            File directory = minecraft == null ? new File(".") : minecraft.gameDirectory;
            return directory.toPath().toAbsolutePath().normalize();
        }
    }
}
