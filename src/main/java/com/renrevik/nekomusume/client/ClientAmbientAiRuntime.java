/*
 * Drives periodic ambient observations. tick takes the current player status snapshot and, when an
 * observation is due and no request is running, hands it to a single daemon worker thread. The
 * worker checks the config gates and builds a fresh HTTP client and observation coordinator from
 * the current config. It then asks the external AI for an ambient action and posts any spoken line
 * back to the client thread for the HUD. requestInFlight and nextObservationAtMillis are shared by
 * both threads and together keep at most one request outstanding. The worker reports each outcome
 * (blocked, ready or error) to ClientAiDiagnostics.
 */
package com.renrevik.nekomusume.client;

import com.mojang.logging.LogUtils;
import com.renrevik.nekomusume.client.gui.hud.ClientAmbientSpeechState;
import com.renrevik.nekomusume.client.status.ClientPlayerStatusSnapshot;
import com.renrevik.nekomusume.client.status.ClientPlayerStatusTracker;
import com.renrevik.nekomusume.common.ai.AmbientAiObservationCoordinator;
import com.renrevik.nekomusume.common.ai.http.ExternalAiAmbientService;
import com.renrevik.nekomusume.common.ai.http.ExternalAiHttpClient;
import com.renrevik.nekomusume.common.ai.http.ExternalAiSettings;
import com.renrevik.nekomusume.common.ambient.CompanionAmbientAction;
import com.renrevik.nekomusume.common.ambient.CompanionAmbientResult;
import com.renrevik.nekomusume.common.companion.CompanionMind;
import com.renrevik.nekomusume.common.companion.CompanionMood;
import com.renrevik.nekomusume.common.companion.PresenceMode;
import com.renrevik.nekomusume.common.config.NekomusumeConfig;
import com.renrevik.nekomusume.common.memory.CompanionMemoryService;
import com.renrevik.nekomusume.common.memory.MemorySummary;
import com.renrevik.nekomusume.common.persona.CompanionPersonaProfile;

import java.net.http.HttpClient;
import java.time.Duration;
import java.util.Optional;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import net.minecraft.client.Minecraft;

import org.slf4j.Logger;

/**
 * 客户端环境 AI 运行时，定时把脱敏状态快照交给外接 AI，并把短台词显示在 HUD 上。
 */
public final class ClientAmbientAiRuntime
{
    private static final ClientAmbientAiRuntime INSTANCE = new ClientAmbientAiRuntime();
    /**
     * Short back-off with two uses: a provisional delay while a request runs, and the retry delay
     * after a failure or a blocked config. A misconfigured client therefore checks again about
     * every five seconds.
     */
    private static final long EARLY_RETRY_MILLIS = 5_000L;
    private static final Logger LOGGER = LogUtils.getLogger();

    /**
     * A single daemon thread serialises the requests and does not keep the JVM alive on exit.
     */
    private final ExecutorService ambientExecutor = Executors.newSingleThreadExecutor(runnable ->
    {
        Thread thread = new Thread(runnable, "nekomusume-ambient-ai");
        thread.setDaemon(true);
        return thread;
    });
    /**
     * Claimed by tick and cleared only in the worker's finally block, so at most one request is
     * queued or running.
     */
    private final AtomicBoolean requestInFlight = new AtomicBoolean();
    /**
     * Wall-clock time before which tick does nothing. It is volatile because tick writes it on the
     * client thread and the worker rewrites it.
     */
    private volatile long nextObservationAtMillis;

    private ClientAmbientAiRuntime()
    {
    }

    public static ClientAmbientAiRuntime get()
    {
        return INSTANCE;
    }

    /** 每 tick 检查是否需要生成新的环境观察结果。 */
    public void tick(Minecraft minecraft)
    {
        Optional<ClientPlayerStatusSnapshot> currentSnapshot = ClientPlayerStatusTracker.currentSnapshot();

        if (currentSnapshot.isEmpty())
        {
            return;
        }

        long now = System.currentTimeMillis();

        // The time check runs first, so the flag is claimed only when an observation is due. If
        // compareAndSet fails, an earlier request still holds the flag and this tick skips.
        if (now < this.nextObservationAtMillis || !this.requestInFlight.compareAndSet(false, true))
        {
            return;
        }

        // Pushed ahead before submitting. The worker replaces it with the real interval once the
        // gates pass, or with the retry delay after a failure.
        this.nextObservationAtMillis = now + EARLY_RETRY_MILLIS;

        // The snapshot is present because the empty case returned above. It is captured now, so
        // the worker uses this tick's state.
        ClientPlayerStatusSnapshot snapshot = currentSnapshot.orElseThrow();
        this.ambientExecutor.execute(() -> requestAmbientAction(minecraft, snapshot));
    }

    private void requestAmbientAction(Minecraft minecraft, ClientPlayerStatusSnapshot snapshot)
    {
        try
        {
            // The gates are read on the worker at request time, so config changes apply to the
            // next observation without a restart.
            AmbientBlockReason blockReason = ambientBlockReason();

            if (blockReason != null)
            {
                // A blocked run keeps the five-second provisional delay, and the finally block
                // still clears requestInFlight.
                markAmbientBlocked(blockReason);
                return;
            }

            // The real interval is counted from the start of the request, not from the reply.
            // Example: with a 30 s interval and a 4 s response, the next request is due 26 s after
            // the reply.
            this.nextObservationAtMillis = System.currentTimeMillis() + this.observationIntervalMillis(snapshot);

            ExternalAiSettings settings = settingsFromConfig();
            CompanionMemoryService memoryService = this.memoryService(minecraft);
            AmbientAiObservationCoordinator coordinator = new AmbientAiObservationCoordinator(
                    memoryService,
                    new ExternalAiAmbientService(
                            new ExternalAiHttpClient(settings, httpClient(settings)),
                            ClientAiPromptProviders.fromConfig(snapshot.languageCode())
                    )
            );
            CompanionAmbientResult result = coordinator.observe(
                    ClientMemoryRuntime.sessionId(),
                    snapshot.worldKey(),
                    CompanionPersonaProfile.DEFAULT,
                    this.currentMind(memoryService),
                    snapshot.toAmbientObservation(NekomusumeConfig.PRIVACY_SEND_COORDINATES.get())
            );

            this.publishResult(minecraft, result);
            // Ready is marked even when the result is not a spoken line, because the request
            // itself succeeded.
            ClientAiDiagnostics.markAmbientReady();
        }
        catch (Exception exception)
        {
            // A failure replaces the interval already scheduled with the short retry delay.
            this.nextObservationAtMillis = System.currentTimeMillis() + EARLY_RETRY_MILLIS;
            LOGGER.warn("Nekomusume ambient AI request failed.", exception);
            ClientAiDiagnostics.markAmbientError(exception);
        }
        finally
        {
            this.requestInFlight.set(false);
        }
    }

    private AmbientBlockReason ambientBlockReason()
    {
        // The checks run in a fixed order and the first failing one wins. Example: with ambient AI
        // disabled and no key, the status is disabled, not missing key.
        if (!NekomusumeConfig.AMBIENT_AI_ENABLED.get())
        {
            return AmbientBlockReason.DISABLED;
        }

        if (!NekomusumeConfig.CLIENT_CONTEXT_APPLY_TO_STATUS_AWARENESS.get())
        {
            return AmbientBlockReason.CONTEXT_DISABLED;
        }

        if (!NekomusumeConfig.PRIVACY_INCLUDE_AMBIENT_SNAPSHOTS.get())
        {
            return AmbientBlockReason.PRIVACY_DISABLED;
        }

        if (NekomusumeConfig.AI_API_KEY.get().trim().isEmpty())
        {
            return AmbientBlockReason.MISSING_KEY;
        }

        // Null means no gate blocks the request.
        return null;
    }

    private void markAmbientBlocked(AmbientBlockReason reason)
    {
        switch (reason)
        {
            case DISABLED -> ClientAiDiagnostics.markAmbientDisabled();
            case CONTEXT_DISABLED -> ClientAiDiagnostics.markAmbientContextDisabled();
            case PRIVACY_DISABLED -> ClientAiDiagnostics.markAmbientPrivacyDisabled();
            case MISSING_KEY -> ClientAiDiagnostics.markAmbientMissingKey();
        }
    }

    private long observationIntervalMillis(ClientPlayerStatusSnapshot snapshot)
    {
        int seconds = snapshot.danger()
                ? NekomusumeConfig.AMBIENT_DANGER_OBSERVATION_INTERVAL_SECONDS.get()
                : NekomusumeConfig.AMBIENT_NORMAL_OBSERVATION_INTERVAL_SECONDS.get();

        // Clamped to one second, so a zero or negative config value cannot make observations fire
        // every tick. Examples: 0 s gives 1000 ms, and 45 s gives 45000 ms. Long multiplication
        // avoids int overflow.
        return Math.max(1_000L, seconds * 1_000L);
    }

    private void publishResult(Minecraft minecraft, CompanionAmbientResult result)
    {
        // Only SPEAK results that carry a line reach the HUD. Any other action is dropped without
        // a message.
        if (result.getAction() != CompanionAmbientAction.SPEAK || result.getLine().isEmpty())
        {
            return;
        }

        // HUD state is changed on the client thread through minecraft.execute, not from the
        // worker. A duration of zero or less is raised to one second.
        minecraft.execute(() -> ClientAmbientSpeechState.show(
                result.getLine().orElseThrow(),
                Math.max(1, result.getDurationSeconds())
        ));
    }

    private CompanionMind currentMind(CompanionMemoryService memoryService)
    {
        MemorySummary summary = memoryService.getStore().currentSummary();

        // Fixed placeholder mind for ambient requests: watching mood, ambient presence and
        // constant numeric values. Only the memory summary comes from the store.
        return new CompanionMind(
                CompanionMood.WATCHING,
                PresenceMode.AMBIENT,
                0.55,
                0.65,
                0.0,
                1.0,
                Optional.of(summary)
        );
    }

    private CompanionMemoryService memoryService(Minecraft minecraft)
    {
        // Delegates to the dialogue runtime, which in turn asks ClientMemoryRuntime for the memory
        // service.
        return ClientDialogueRuntime.get().memoryService(minecraft);
    }

    private ExternalAiSettings settingsFromConfig()
    {
        // The key is trimmed here to match the emptiness check in ambientBlockReason.
        return new ExternalAiSettings(
                NekomusumeConfig.AI_API_PROTOCOL.get(),
                NekomusumeConfig.AI_API_BASE_URL.get(),
                NekomusumeConfig.AI_API_KEY.get().trim(),
                NekomusumeConfig.AI_API_MODEL.get(),
                NekomusumeConfig.AI_API_TIMEOUT_MILLIS.get().longValue(),
                NekomusumeConfig.AI_API_TEMPERATURE.get().doubleValue(),
                NekomusumeConfig.AI_API_MAX_TOKENS.get().intValue(),
                NekomusumeConfig.AI_API_MESSAGES_VERSION.get()
        );
    }

    private static HttpClient httpClient(ExternalAiSettings settings)
    {
        // The configured timeout bounds connection setup. A new client is built for every
        // observation.
        return HttpClient.newBuilder()
                .connectTimeout(Duration.ofMillis(settings.getTimeoutMillis()))
                .build();
    }

    /** 客户端环境 AI 无法生成请求时的阻塞原因，决定写入的 ambient 诊断状态。 */
    private enum AmbientBlockReason
    {
        DISABLED, CONTEXT_DISABLED, PRIVACY_DISABLED, MISSING_KEY
    }
}
