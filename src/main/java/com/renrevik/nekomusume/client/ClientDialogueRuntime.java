/*
 * Runs one player-to-companion dialogue turn off the client thread. submitPlayerMessage reads the
 * game snapshot, world key, language and memory service on the calling thread. It then runs a
 * CompanionDialogueCoordinator on a single daemon worker, which calls back into
 * replyWithConfiguredAi for the reply itself. The request language reaches that callback through a
 * ThreadLocal that is set and cleared around each turn. When the AI is disabled, has no key or
 * fails, a fixed local line in English or Chinese is returned instead, and each callback outcome
 * is recorded in ClientAiDiagnostics.
 */
package com.renrevik.nekomusume.client;

import com.mojang.logging.LogUtils;
import com.renrevik.nekomusume.common.ai.CompanionDialogueCoordinator;
import com.renrevik.nekomusume.common.ai.DialogueAiResponse;
import com.renrevik.nekomusume.common.ai.DialogueTurnResult;
import com.renrevik.nekomusume.common.ai.http.ExternalAiDialogueService;
import com.renrevik.nekomusume.common.ai.http.ExternalAiHttpClient;
import com.renrevik.nekomusume.common.ai.http.ExternalAiSettings;
import com.renrevik.nekomusume.common.companion.CompanionMind;
import com.renrevik.nekomusume.common.companion.CompanionMood;
import com.renrevik.nekomusume.common.companion.PresenceMode;
import com.renrevik.nekomusume.common.config.NekomusumeConfig;
import com.renrevik.nekomusume.common.memory.CompanionMemoryService;
import com.renrevik.nekomusume.common.memory.ContextPack;
import com.renrevik.nekomusume.common.memory.MemorySummary;
import com.renrevik.nekomusume.common.persona.CompanionPersonaProfile;

import java.net.http.HttpClient;
import java.time.Duration;
import java.util.Locale;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;

import org.slf4j.Logger;

/**
 * 客户端主动对话运行时，通过外接 HTTP AI 返回猫娘口吻回复。
 *
 * <p>模组不内置正式回复池；外接 AI 关闭、未配置 key、网络失败或返回异常时只返回本地提示。</p>
 */
public final class ClientDialogueRuntime
{
    private static final ClientDialogueRuntime INSTANCE = new ClientDialogueRuntime();
    /**
     * Labels the source in the context text when no real game state is included.
     */
    private static final String DIALOG_SOURCE = "dialog_panel";
    private static final Logger LOGGER = LogUtils.getLogger();

    /**
     * A single daemon worker runs turns one at a time, in submission order, without holding the
     * JVM open.
     */
    private final ExecutorService dialogueExecutor = Executors.newSingleThreadExecutor(runnable ->
    {
        Thread thread = new Thread(runnable, "nekomusume-dialogue-ai");
        thread.setDaemon(true);
        return thread;
    });
    /**
     * The coordinator's callback receives only the context and the message, so this is how it
     * learns the language of the turn it serves. It is set only on the worker thread during a
     * turn.
     */
    private final ThreadLocal<String> requestLanguageCode = new ThreadLocal<>();

    private ClientDialogueRuntime()
    {
    }

    public static ClientDialogueRuntime get()
    {
        return INSTANCE;
    }

    /** 从当前游戏快照和会话 id 创建本地猫娘记忆上下文，并把玩家输入交给外接 AI。 */
    public CompletableFuture<ClientDialogueReply> submitPlayerMessage(
            Minecraft minecraft,
            String playerMessage
    )
    {
        // Game state is read here on the caller's thread before the async hop, so the worker does
        // not read the level or player itself.
        String snapshot = this.currentGameSnapshot(minecraft);
        String worldKey = this.worldKey(minecraft);
        String languageCode = currentLanguageCode(minecraft);
        CompanionMemoryService memoryService = this.memoryService(minecraft);
        // A new coordinator is built for each message. Its callback reads the config again on
        // every reply.
        CompanionDialogueCoordinator coordinator = new CompanionDialogueCoordinator(
                memoryService,
                this::replyWithConfiguredAi
        );

        return CompletableFuture.supplyAsync(() ->
        {
            // Set before the coordinator runs, so replyWithConfiguredAi and fallbackResponse see
            // this turn's language.
            this.requestLanguageCode.set(languageCode);

            try
            {
                DialogueTurnResult result = coordinator.submitPlayerMessage(
                        ClientMemoryRuntime.sessionId(),
                        worldKey,
                        CompanionPersonaProfile.DEFAULT,
                        this.currentMind(memoryService),
                        snapshot,
                        playerMessage
                );

                return new ClientDialogueReply(
                        result.getReply(),
                        result.getMood()
                );
            }
            finally
            {
                // Removed in finally, so a later turn on the same worker thread cannot inherit a
                // stale language, even after an exception.
                this.requestLanguageCode.remove();
            }
        }, this.dialogueExecutor);
    }

    /**
     * Overload for callers that have no Minecraft reference at hand.
     */
    CompanionMemoryService memoryService()
    {
        return this.memoryService(Minecraft.getInstance());
    }

    CompanionMemoryService memoryService(Minecraft minecraft)
    {
        return ClientMemoryRuntime.get().memoryService(minecraft);
    }

    /** 按配置调用外接 AI 生成回复；未启用、缺少 key 或请求失败时返回本地 fallback。 */
    private DialogueAiResponse replyWithConfiguredAi(ContextPack contextPack, String playerMessage)
    {
        // Checks run in order: dialogue disabled first, then a blank key. Each sets its diagnostic
        // and returns a fallback before any HTTP client is built.
        if (!NekomusumeConfig.DIALOGUE_AI_ENABLED.get())
        {
            ClientAiDiagnostics.markDialogueDisabled();
            return this.fallbackResponse(FallbackReason.DISABLED);
        }

        // Because of the trim, a key made only of spaces counts as missing.
        String apiKey = NekomusumeConfig.AI_API_KEY.get().trim();

        if (apiKey.isEmpty())
        {
            ClientAiDiagnostics.markDialogueMissingKey();
            return this.fallbackResponse(FallbackReason.MISSING_KEY);
        }

        ExternalAiSettings settings = new ExternalAiSettings(
                NekomusumeConfig.AI_API_PROTOCOL.get(),
                NekomusumeConfig.AI_API_BASE_URL.get(),
                apiKey,
                NekomusumeConfig.AI_API_MODEL.get(),
                NekomusumeConfig.AI_API_TIMEOUT_MILLIS.get().longValue(),
                NekomusumeConfig.AI_API_TEMPERATURE.get().doubleValue(),
                NekomusumeConfig.AI_API_MAX_TOKENS.get().intValue(),
                NekomusumeConfig.AI_API_MESSAGES_VERSION.get()
        );

        // A new HTTP client and service are built for each reply, so changed AI settings apply on
        // the next message.
        HttpClient httpClient = HttpClient.newBuilder()
                .connectTimeout(Duration.ofMillis(settings.getTimeoutMillis()))
                .build();
        // The prompt provider gets this turn's fixed language instead of reading the client
        // options from the worker thread.
        ExternalAiDialogueService dialogueService = new ExternalAiDialogueService(
                new ExternalAiHttpClient(settings, httpClient),
                ClientAiPromptProviders.fromConfig(this.currentRequestLanguageCode())
        );

        try
        {
            DialogueAiResponse response = dialogueService.reply(contextPack, playerMessage);
            ClientAiDiagnostics.markDialogueReady();
            // Surrounding whitespace is trimmed from the reply, and the mood is passed through
            // unchanged.
            return new DialogueAiResponse(response.getReply().trim(), response.getMood());
        }
        catch (Exception exception)
        {
            // Any exception from the service is logged and turned into the error fallback, so the
            // coordinator receives an ordinary reply.
            LOGGER.warn("Nekomusume dialogue AI request failed.", exception);
            ClientAiDiagnostics.markDialogueError(exception);
            return this.fallbackResponse(FallbackReason.ERROR);
        }
    }

    private CompanionMind currentMind(CompanionMemoryService memoryService)
    {
        MemorySummary summary = memoryService.getStore().currentSummary();

        // Fixed placeholder mind for dialogue: conversing mood, dialogue panel presence and
        // constant numbers. Only the memory summary varies.
        return new CompanionMind(
                CompanionMood.CONVERSING,
                PresenceMode.DIALOGUE_PANEL,
                0.45,
                0.7,
                0.0,
                1.0,
                Optional.of(summary)
        );
    }

    private String currentGameSnapshot(Minecraft minecraft)
    {
        // When dialogue context is off, only a one-line placeholder is sent, with no world or
        // player data.
        if (!NekomusumeConfig.CLIENT_CONTEXT_APPLY_TO_DIALOGUE.get())
        {
            return "Client state: omitted by config. Source: " + DIALOG_SOURCE + ".";
        }

        // With no client or no loaded level, a placeholder is returned instead of dereferencing
        // null.
        if (minecraft == null || minecraft.level == null)
        {
            return "Client state: no active world. Source: " + DIALOG_SOURCE + ".";
        }

        Level level = minecraft.level;
        LocalPlayer player = minecraft.player;
        StringBuilder builder = new StringBuilder();

        builder.append("Mode: dialogue panel.\n");
        builder.append("Dimension: ").append(level.dimension().location()).append(".\n");
        builder.append("Time: ").append(level.isNight() ? "night" : "day").append(".\n");

        // Dimension and time are still sent when the player is missing; only the player lines are
        // skipped.
        if (player == null)
        {
            builder.append("Player state: unavailable.");
            return builder.toString();
        }

        builder.append("Player health: ")
                .append(format(player.getHealth()))
                .append("/")
                .append(format(player.getMaxHealth()))
                .append(".\n");
        // Hunger is shown against 20, the vanilla maximum food level.
        builder.append("Player hunger: ")
                .append(player.getFoodData().getFoodLevel())
                .append("/20.\n");
        builder.append("Player experience level: ")
                .append(player.experienceLevel)
                .append(".\n");

        // Exact block coordinates are sent only when the privacy option allows it. Otherwise a
        // redaction note keeps the position line present.
        if (NekomusumeConfig.PRIVACY_SEND_COORDINATES.get())
        {
            BlockPos position = player.blockPosition();
            builder.append("Player position: ")
                    .append(position.getX())
                    .append(", ")
                    .append(position.getY())
                    .append(", ")
                    .append(position.getZ())
                    .append(".\n");
        }
        else
        {
            builder.append("Player position: redacted by config.\n");
        }

        builder.append("Output should answer the latest player message as the same Nekomusume companion.");

        return builder.toString();
    }

    private String worldKey(Minecraft minecraft)
    {
        // The key is the dimension id with a client prefix, e.g. client:minecraft:overworld. Every
        // call without a world shares client:no_world.
        if (minecraft == null || minecraft.level == null)
        {
            return "client:no_world";
        }

        ResourceLocation dimension = minecraft.level.dimension().location();
        return "client:" + dimension;
    }

    /** 根据外接 AI 失败原因返回本地提示；由 dialogueExecutor 线程生成 fallback 回复。 */
    private DialogueAiResponse fallbackResponse(FallbackReason reason)
    {
        // Any language code starting with en gets English, e.g. en_us or en-GB. Every other code,
        // including zh_cn, gets the Chinese line.
        boolean english = this.currentRequestLanguageCode().toLowerCase(Locale.ROOT).startsWith("en");
        String reply = switch (reason)
        {
            case DISABLED -> english
                    ? "I am listening here, quietly. The outside AI is turned off for now."
                    : "我在这里听着呢。外接 AI 现在关着，我先安静陪你。";
            case MISSING_KEY -> english
                    ? "The outside AI is not connected yet, so I will keep this close for now."
                    : "外接 AI 还没连好，我先把这句话放在心里。";
            case ERROR -> english
                    ? "The reply from outside did not reach me. I am still here with you."
                    : "外面的回应暂时传不过来，不过我还在这里陪你。";
        };

        return DialogueAiResponse.plain(reply);
    }

    private String currentRequestLanguageCode()
    {
        String languageCode = this.requestLanguageCode.get();
        // Outside a turn, or when the code is blank, falls back to the JVM default locale tag.
        return languageCode == null || languageCode.isBlank() ? Locale.getDefault().toLanguageTag() : languageCode;
    }

    private String currentLanguageCode(Minecraft minecraft)
    {
        if (minecraft != null && minecraft.options != null)
        {
            return minecraft.options.languageCode;
        }

        return Locale.getDefault().toLanguageTag();
    }

    private static String format(float value)
    {
        // Locale.ROOT keeps a dot as the decimal separator whatever the JVM locale, e.g. 19.5
        // rather than 19,5.
        return String.format(Locale.ROOT, "%.1f", value);
    }

    /** 单次对话错误或配置阻塞原因，由 replyWithConfiguredAi 调用并转换为本地 fallback。 */
    private enum FallbackReason
    {
        DISABLED, MISSING_KEY, ERROR
    }

    /** UI 消费的对话回复视图，由 submitPlayerMessage 在客户端异步线程返回。 */
    public record ClientDialogueReply(String reply, String mood)
    {
        /**
         * A null reply or null mood becomes an empty string, so UI code reading these fields does
         * not need null checks.
         */
        public ClientDialogueReply
        {
            reply = reply == null ? "" : reply;
            mood = mood == null ? "" : mood;
        }
    }
}
