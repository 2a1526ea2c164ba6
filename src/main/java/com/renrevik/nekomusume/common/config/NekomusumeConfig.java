/*
 * Declares every client-side option of the mod as one NeoForge ModConfigSpec, built once in the
 * static initializer and exposed through public static value handles. Each handle is assigned
 * between a push and the matching pop of a section name, so its key lives under that section (for
 * example aiApi.protocol or memory.maxRawBytes). Default prompt texts are kept as public constants
 * and passed as the defaults of the aiPrompt entries. The spec is built only after every section
 * is closed, and register hands it to the mod container so the loaded file backs the handles.
 */
package com.renrevik.nekomusume.common.config;

import com.renrevik.nekomusume.common.ai.http.ExternalAiProtocol;

import net.neoforged.fml.ModContainer;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Holds only static state; the private constructor below keeps it from being instantiated.
 */
public final class NekomusumeConfig {
    /**
     * Default for the companionSystem entry; being public, other code can compare against or fall
     * back to the same text.
     */
    public static final String DEFAULT_COMPANION_SYSTEM_PROMPT = "Act as the player's Nekomusume companion inside Minecraft. "
            + "Stay in character, warm, concise, and respectful of persona boundaries. "
            + "Treat the supplied persona, mood, memory, and game snapshot as authoritative context.";
    public static final String DEFAULT_AMBIENT_USER_PROMPT = "Ambient mode: return exactly silence when no line is useful, "
            + "otherwise return one short in-character companion line.";
    public static final String DEFAULT_COMPACTION_SYSTEM_PROMPT = "Compact companion memory from raw conversation records. "
            + "Preserve stable facts, preferences, relationship changes, open threads, mood carryover, "
            + "manifestation hints, and privacy notes. Return a JSON object matching the requested summary fields.";
    public static final String DEFAULT_COMPACTION_USER_PROMPT = "Update the previous memory summary from these new records. "
            + "Keep private or redacted content out unless it is already safe.";
    /**
     * Default for replyLanguageInstructionTemplate; it carries the single %s placeholder that the
     * template entry requires for the resolved language name.
     */
    public static final String DEFAULT_REPLY_LANGUAGE_INSTRUCTION_TEMPLATE = "\u4f7f\u7528%s\u8bed\u8a00\u56de\u590d\u3002";

    /**
     * Assigned last in the static block by builder.build(), after all values below exist, and
     * passed to registerConfig by register.
     */
    public static final ModConfigSpec CLIENT_SPEC;

    /**
     * All handles are final and set once in the static initializer; calling get() on one reads the
     * currently loaded config value rather than a copy taken at class load.
     */
    public static final ModConfigSpec.EnumValue<ExternalAiProtocol> AI_API_PROTOCOL;
    public static final ModConfigSpec.ConfigValue<String> AI_API_BASE_URL;
    public static final ModConfigSpec.ConfigValue<String> AI_API_KEY;
    public static final ModConfigSpec.ConfigValue<String> AI_API_MODEL;
    public static final ModConfigSpec.IntValue AI_API_TIMEOUT_MILLIS;
    public static final ModConfigSpec.DoubleValue AI_API_TEMPERATURE;
    public static final ModConfigSpec.IntValue AI_API_MAX_TOKENS;
    public static final ModConfigSpec.ConfigValue<String> AI_API_MESSAGES_VERSION;
    public static final ModConfigSpec.ConfigValue<String> AI_PROMPT_COMPANION_SYSTEM;
    public static final ModConfigSpec.ConfigValue<String> AI_PROMPT_AMBIENT_USER;
    public static final ModConfigSpec.ConfigValue<String> AI_PROMPT_COMPACTION_SYSTEM;
    public static final ModConfigSpec.ConfigValue<String> AI_PROMPT_COMPACTION_USER;
    public static final ModConfigSpec.ConfigValue<String> AI_PROMPT_REPLY_LANGUAGE;
    public static final ModConfigSpec.ConfigValue<String> AI_PROMPT_REPLY_LANGUAGE_INSTRUCTION_TEMPLATE;

    public static final ModConfigSpec.BooleanValue AMBIENT_AI_ENABLED;
    public static final ModConfigSpec.IntValue AMBIENT_NORMAL_OBSERVATION_INTERVAL_SECONDS;
    public static final ModConfigSpec.IntValue AMBIENT_DANGER_OBSERVATION_INTERVAL_SECONDS;
    public static final ModConfigSpec.IntValue AMBIENT_LINE_REPEAT_COOLDOWN_SECONDS;

    public static final ModConfigSpec.BooleanValue DIALOGUE_AI_ENABLED;

    public static final ModConfigSpec.EnumValue<PortraitRenderMode> PORTRAIT_RENDER_MODE;
    public static final ModConfigSpec.ConfigValue<String> PORTRAIT_DEFAULT_STATE;
    public static final ModConfigSpec.IntValue HUD_X;
    public static final ModConfigSpec.IntValue HUD_Y;
    public static final ModConfigSpec.BooleanValue CLIENT_CONTEXT_APPLY_TO_DIALOGUE;
    public static final ModConfigSpec.BooleanValue CLIENT_CONTEXT_APPLY_TO_STATUS_AWARENESS;
    public static final ModConfigSpec.BooleanValue MEMORY_ENABLED;
    public static final ModConfigSpec.BooleanValue MEMORY_PERSIST_RAW_CONVERSATION;
    public static final ModConfigSpec.IntValue MEMORY_MAX_RAW_BYTES;
    public static final ModConfigSpec.BooleanValue MEMORY_ASYNC_COMPACTION_ENABLED;
    public static final ModConfigSpec.IntValue MEMORY_COMPACTION_IDLE_DELAY_SECONDS;
    public static final ModConfigSpec.IntValue MEMORY_COMPACTION_MAX_RECENT_TURNS;
    public static final ModConfigSpec.BooleanValue MEMORY_REQUIRE_PLAYER_APPROVAL;
    public static final ModConfigSpec.BooleanValue PERSONA_ALLOW_PLAYER_TUNING;

    public static final ModConfigSpec.BooleanValue PRIVACY_SEND_COORDINATES;
    public static final ModConfigSpec.BooleanValue PRIVACY_SEND_SERVER_ADDRESS;
    public static final ModConfigSpec.BooleanValue PRIVACY_SEND_PLAYER_NAME;
    public static final ModConfigSpec.BooleanValue PRIVACY_INCLUDE_MULTIPLAYER_CHAT;
    public static final ModConfigSpec.BooleanValue PRIVACY_INCLUDE_AMBIENT_SNAPSHOTS;

    static {
        // push opens a named section and pop closes it, so keys are section paths; this is why
        // "aiEnabled" can be defined under both ambient and dialogue without clashing. Every push
        // must be matched by a pop before build.
        ModConfigSpec.Builder builder = new ModConfigSpec.Builder();

        builder.push("aiApi");
        // defineEnum stores the constant by name; the default is OPENAI_CHAT_COMPLETIONS.
        AI_API_PROTOCOL = builder
                .translation("nekomusume.configuration.aiApi.protocol")
                .comment("External AI protocol: OPENAI_CHAT_COMPLETIONS, OPENAI_RESPONSES, or MESSAGES.")
                .defineEnum("protocol", ExternalAiProtocol.OPENAI_CHAT_COMPLETIONS);
        AI_API_BASE_URL = builder
                .translation("nekomusume.configuration.aiApi.baseUrl")
                .comment("External AI API base URL. Examples: https://api.openai.com or https://api.anthropic.com.")
                .define("baseUrl", "https://api.openai.com");
        // Defaults to an empty key.
        AI_API_KEY = builder
                .translation("nekomusume.configuration.aiApi.apiKey")
                .comment("External AI API key. Leave empty to disable authenticated remote calls until the UI layer wires it explicitly.")
                .define("apiKey", "");
        AI_API_MODEL = builder
                .translation("nekomusume.configuration.aiApi.model")
                .comment("External AI model name.")
                .define("model", "gpt-4.1-mini");
        // defineInRange keeps the value between 1000 and 300000 ms; the default 30000 is 30
        // seconds and the ceiling is 5 minutes.
        AI_API_TIMEOUT_MILLIS = builder
                .translation("nekomusume.configuration.aiApi.timeoutMillis")
                .comment("External AI HTTP timeout in milliseconds.")
                .defineInRange("timeoutMillis", 30000, 1000, 300000);
        // A double range from 0.0 to 2.0, default 0.7.
        AI_API_TEMPERATURE = builder
                .translation("nekomusume.configuration.aiApi.temperature")
                .comment("Sampling temperature sent to the external AI API.")
                .defineInRange("temperature", 0.7D, 0.0D, 2.0D);
        // Bounded to 1 through 8192 tokens, default 512.
        AI_API_MAX_TOKENS = builder
                .translation("nekomusume.configuration.aiApi.maxTokens")
                .comment("Maximum output tokens for protocols that require an explicit cap, such as Messages API.")
                .defineInRange("maxTokens", 512, 1, 8192);
        // A plain string with no format check; whatever is stored is the header value.
        AI_API_MESSAGES_VERSION = builder
                .translation("nekomusume.configuration.aiApi.messagesApiVersion")
                .comment("Messages API version header value.")
                .define("messagesApiVersion", "2023-06-01");
        builder.pop();

        builder.push("aiPrompt");
        // Defaults to DEFAULT_COMPANION_SYSTEM_PROMPT, so a fresh config file contains that full
        // text.
        AI_PROMPT_COMPANION_SYSTEM = builder
                .translation("nekomusume.configuration.aiPrompt.companionSystem")
                .comment("Base system prompt used for companion dialogue and ambient AI calls. "
                        + "Runtime context and reply language instructions are appended by the prompt provider.")
                .define("companionSystem", DEFAULT_COMPANION_SYSTEM_PROMPT);
        AI_PROMPT_AMBIENT_USER = builder
                .translation("nekomusume.configuration.aiPrompt.ambientUser")
                .comment("User prompt used when the companion performs an ambient observation.")
                .define("ambientUser", DEFAULT_AMBIENT_USER_PROMPT);
        AI_PROMPT_COMPACTION_SYSTEM = builder
                .translation("nekomusume.configuration.aiPrompt.compactionSystem")
                .comment("System prompt used when AI compacts local companion memory.")
                .define("compactionSystem", DEFAULT_COMPACTION_SYSTEM_PROMPT);
        AI_PROMPT_COMPACTION_USER = builder
                .translation("nekomusume.configuration.aiPrompt.compactionUser")
                .comment("User prompt used when AI compacts local companion memory. "
                        + "Previous summary and record details are appended by the prompt provider.")
                .define("compactionUser", DEFAULT_COMPACTION_USER_PROMPT);
        // An empty default means no override, leaving the language to be inferred from the client
        // locale as the comment states.
        AI_PROMPT_REPLY_LANGUAGE = builder
                .translation("nekomusume.configuration.aiPrompt.replyLanguage")
                .comment("Optional reply language override. Leave blank to infer the language from the client's locale.")
                .define("replyLanguage", "");
        // define does not validate the text, so a template without a %s, or with more than one, is
        // accepted here.
        AI_PROMPT_REPLY_LANGUAGE_INSTRUCTION_TEMPLATE = builder
                .translation("nekomusume.configuration.aiPrompt.replyLanguageInstructionTemplate")
                .comment("Format string used to append the reply language instruction. "
                        + "It must contain one %s placeholder for the resolved language name.")
                .define("replyLanguageInstructionTemplate", DEFAULT_REPLY_LANGUAGE_INSTRUCTION_TEMPLATE);
        builder.pop();

        builder.push("ambient");
        // Defaults to true; when false, local templates are expected instead of remote calls.
        AMBIENT_AI_ENABLED = builder
                .translation("nekomusume.configuration.ambient.aiEnabled")
                .comment("Allow ambient observation to use the external AI service. When disabled, local templates should be used.")
                .define("aiEnabled", true);
        // Default 240 seconds (4 minutes), allowed range 30 to 3600.
        AMBIENT_NORMAL_OBSERVATION_INTERVAL_SECONDS = builder
                .translation("nekomusume.configuration.ambient.normalObservationIntervalSeconds")
                .comment("Normal ambient observation interval in seconds.")
                .defineInRange("normalObservationIntervalSeconds", 240, 30, 3600);
        // Default 60 seconds, minimum 15; by default danger observations come four times as often
        // as normal ones (240 / 60). The two ranges are independent, so nothing forces this
        // interval to be shorter than the normal one.
        AMBIENT_DANGER_OBSERVATION_INTERVAL_SECONDS = builder
                .translation("nekomusume.configuration.ambient.dangerObservationIntervalSeconds")
                .comment("Ambient observation interval in seconds while the player appears to be in danger.")
                .defineInRange("dangerObservationIntervalSeconds", 60, 15, 3600);
        // 0 is allowed, meaning no cooldown; the upper bound 7200 is 2 hours.
        AMBIENT_LINE_REPEAT_COOLDOWN_SECONDS = builder
                .translation("nekomusume.configuration.ambient.lineRepeatCooldownSeconds")
                .comment("Minimum cooldown in seconds before similar ambient lines should repeat.")
                .defineInRange("lineRepeatCooldownSeconds", 180, 0, 7200);
        builder.pop();

        builder.push("dialogue");
        // Same key name as the ambient entry but under the dialogue section, so the two toggles
        // are stored separately.
        DIALOGUE_AI_ENABLED = builder
                .translation("nekomusume.configuration.dialogue.aiEnabled")
                .comment("Allow the dialogue panel to use the external AI service.")
                .define("aiEnabled", true);
        builder.pop();

        builder.push("portrait");
        // Accepts the three PortraitRenderMode constants; defaults to the 2D spritesheet.
        PORTRAIT_RENDER_MODE = builder
                .translation("nekomusume.configuration.portrait.renderMode")
                .comment("Portrait rendering mode: TWO_D_SPRITESHEET, THREE_D_PLAYER_SKIN, or THREE_D_GEO_MODEL.")
                .defineEnum("renderMode", PortraitRenderMode.TWO_D_SPRITESHEET);
        // A free-form state id with no range check, default "neutral".
        PORTRAIT_DEFAULT_STATE = builder
                .translation("nekomusume.configuration.portrait.defaultState")
                .comment("Fallback portrait state id used when no reaction-specific state is active.")
                .define("defaultState", "neutral");
        builder.pop();

        builder.push("hud");
        // -1 is both the default and the lower bound, so it is the only negative value that can be
        // stored and acts as the automatic-placement marker; the maximum is 10000.
        HUD_X = builder
                .translation("nekomusume.configuration.hud.x")
                .comment("HUD portrait top-left X coordinate. Use -1 to keep automatic bottom-right placement.")
                .defineInRange("x", -1, -1, 10000);
        // Same -1 marker and 10000 ceiling as x; the two coordinates are stored independently, so
        // one can be fixed while the other stays -1.
        HUD_Y = builder
                .translation("nekomusume.configuration.hud.y")
                .comment("HUD portrait top-left Y coordinate. Use -1 to keep automatic bottom-right placement.")
                .defineInRange("y", -1, -1, 10000);
        builder.pop();

        builder.push("clientContext");
        // Both clientContext toggles default to true, one for dialogue and one for ambient status
        // awareness.
        CLIENT_CONTEXT_APPLY_TO_DIALOGUE = builder
                .translation("nekomusume.configuration.clientContext.applyToDialogue")
                .comment("Apply client player/world status context to dialogue AI requests.")
                .define("applyToDialogue", true);
        CLIENT_CONTEXT_APPLY_TO_STATUS_AWARENESS = builder
                .translation("nekomusume.configuration.clientContext.applyToStatusAwareness")
                .comment("Apply client player/world status context to periodic ambient status-awareness AI requests.")
                .define("applyToStatusAwareness", true);
        builder.pop();

        builder.push("memory");
        // Master toggle for the memory section, default true.
        MEMORY_ENABLED = builder
                .translation("nekomusume.configuration.memory.enabled")
                .comment("Enable the local memory and context layer.")
                .define("enabled", true);
        MEMORY_PERSIST_RAW_CONVERSATION = builder
                .translation("nekomusume.configuration.memory.persistRawConversation")
                .comment("Persist raw conversation records locally.")
                .define("persistRawConversation", true);
        // Default 10485760 bytes is 10 × 1024 × 1024, i.e. 10 MiB; the range runs from 0 up to
        // Integer.MAX_VALUE, so the value always fits an int.
        MEMORY_MAX_RAW_BYTES = builder
                .translation("nekomusume.configuration.memory.maxRawBytes")
                .comment("Maximum raw conversation storage size in bytes before pruning should be considered.")
                .defineInRange("maxRawBytes", 10485760, 0, Integer.MAX_VALUE);
        MEMORY_ASYNC_COMPACTION_ENABLED = builder
                .translation("nekomusume.configuration.memory.asyncCompactionEnabled")
                .comment("Allow memory compaction to run asynchronously.")
                .define("asyncCompactionEnabled", true);
        // Default 30 seconds, allowed 0 to 3600.
        MEMORY_COMPACTION_IDLE_DELAY_SECONDS = builder
                .translation("nekomusume.configuration.memory.compactionIdleDelaySeconds")
                .comment("Delay in seconds before idle compaction may run.")
                .defineInRange("compactionIdleDelaySeconds", 30, 0, 3600);
        // Default 16 turns, allowed 0 to 128.
        MEMORY_COMPACTION_MAX_RECENT_TURNS = builder
                .translation("nekomusume.configuration.memory.compactionMaxRecentTurns")
                .comment("Recent raw conversation turns kept beside the memory summary.")
                .defineInRange("compactionMaxRecentTurns", 16, 0, 128);
        // Defaults to true, so candidate memories wait for approval unless the player turns this
        // off.
        MEMORY_REQUIRE_PLAYER_APPROVAL = builder
                .translation("nekomusume.configuration.memory.requirePlayerApprovalForStableMemory")
                .comment("Require player approval before candidate memories become stable memories.")
                .define("requirePlayerApprovalForStableMemory", true);
        builder.pop();

        builder.push("persona");
        // Defaults to true.
        PERSONA_ALLOW_PLAYER_TUNING = builder
                .translation("nekomusume.configuration.persona.allowPlayerTuning")
                .comment("Allow the player to tune the companion persona through supported settings.")
                .define("allowPlayerTuning", true);
        builder.pop();

        builder.push("privacy");
        // The first four privacy switches default to false, so coordinates, server address, player
        // name and multiplayer chat are left out of AI context unless the player opts in.
        PRIVACY_SEND_COORDINATES = builder
                .translation("nekomusume.configuration.privacy.sendCoordinates")
                .comment("Allow precise coordinates to be included in AI context.")
                .define("sendCoordinates", false);
        PRIVACY_SEND_SERVER_ADDRESS = builder
                .translation("nekomusume.configuration.privacy.sendServerAddress")
                .comment("Allow server addresses to be included in AI context.")
                .define("sendServerAddress", false);
        PRIVACY_SEND_PLAYER_NAME = builder
                .translation("nekomusume.configuration.privacy.sendPlayerName")
                .comment("Allow player account names to be included in AI context.")
                .define("sendPlayerName", false);
        PRIVACY_INCLUDE_MULTIPLAYER_CHAT = builder
                .translation("nekomusume.configuration.privacy.includeMultiplayerChat")
                .comment("Allow multiplayer chat content to be included in memory or AI context.")
                .define("includeMultiplayerChat", false);
        // The only privacy switch that defaults to true.
        PRIVACY_INCLUDE_AMBIENT_SNAPSHOTS = builder
                .translation("nekomusume.configuration.privacy.includeAmbientSnapshots")
                .comment("Allow ambient snapshots to be included in AI context.")
                .define("includeAmbientSnapshots", true);
        builder.pop();

        // Must follow the last pop; the spec covers exactly the values defined above it.
        CLIENT_SPEC = builder.build();
    }

    /**
     * Private so the class is used only through its static members.
     */
    private NekomusumeConfig() {
    }

    /**
     * Registers CLIENT_SPEC as a CLIENT-type config, which NeoForge loads only on the physical
     * client; until it is loaded, the handles above have no file-backed values to return.
     */
    public static void register(ModContainer modContainer) {
        modContainer.registerConfig(ModConfig.Type.CLIENT, CLIENT_SPEC);
    }
}
