/*
 * Builds the English translation table for the nekomusume namespace during NeoForge data
 * generation. The constructor passes the pack output, namespace and locale to LanguageProvider.
 * When the provider runs, the base class calls addTranslations, which registers each translation
 * key and its display text through add. Keys are grouped by use: the key mapping, reload command
 * feedback, companion panel and settings screen labels, configuration entry and enum labels,
 * ambient speech lines and the scripted dialogue flow. Any text containing %s is a format string,
 * and the caller supplies its arguments in order.
 */
package com.renrevik.nekomusume.data;

import net.minecraft.data.PackOutput;
import net.neoforged.neoforge.common.data.LanguageProvider;

public final class NekomusumeLanguageProvider extends LanguageProvider {

    /**
     * The locale argument only chooses which lang file is written. The text below is the same
     * whatever locale is passed, so building this for another locale still produces these English
     * strings.
     */
    public NekomusumeLanguageProvider(PackOutput output, String locale) {
        // The namespace string decides the assets folder the lang file lands in, so it must match
        // the namespace the game looks up these keys under.
        super(output, "nekomusume", locale);
    }

    /**
     * Each add call puts one key into the base provider's map. Adding the same key twice makes the
     * base class throw, so a new entry needs a key not already used anywhere in this method.
     */
    @Override
    protected void addTranslations() {
        // Category and name for the key mapping that opens the companion panel. The key mapping
        // must be declared with these exact strings for the controls screen to show this text.
        add("key.categories.nekomusume", "Nekomusume");
        add("key.nekomusume.open_companion_panel", "Open Companion Panel");

        // Reload feedback follows a fixed pattern. Started takes no argument, each success line
        // takes one count, each with-errors line takes a count and then an error count, and failed
        // takes the failure text.
        add("commands.nekomusume.reload.started", "Reloading Nekomusume custom data...");
        add("commands.nekomusume.reload.success", "Reloaded %s custom ambient speech rules.");
        // This has the same wording as the plain success key above, so either key renders an
        // identical message about ambient rules.
        add("commands.nekomusume.reload.ambient_success", "Reloaded %s custom ambient speech rules.");
        add("commands.nekomusume.reload.dialogue_success", "Reloaded %s custom dialogue flow nodes.");
        add("commands.nekomusume.reload.portrait_success", "Reloaded %s custom portrait reaction rules.");
        add("commands.nekomusume.reload.appearances_success", "Reloaded %s custom portrait appearances.");
        // Takes four arguments in a fixed order: ambient rules, portrait reaction rules, portrait
        // appearances, dialogue nodes. For example, arguments 12, 3, 2, 40 render as "Reloaded 12
        // custom ambient speech rules, 3 custom portrait reaction rules, 2 custom portrait
        // appearances, and 40 custom dialogue flow nodes."
        add(
                "commands.nekomusume.reload.all_success",
                "Reloaded %s custom ambient speech rules, %s custom portrait reaction rules, %s custom portrait appearances, and %s custom dialogue flow nodes."
        );
        add("commands.nekomusume.reload.completed_with_errors", "Reloaded %s custom ambient speech rules with %s errors.");
        add("commands.nekomusume.reload.dialogue_completed_with_errors", "Reloaded %s custom dialogue flow nodes with %s errors.");
        add("commands.nekomusume.reload.portrait_completed_with_errors", "Reloaded %s custom portrait reaction rules with %s errors.");
        add("commands.nekomusume.reload.appearances_completed_with_errors", "Reloaded %s custom portrait appearances with %s errors.");
        // Takes the same four counts as the all-success line, plus a fifth argument placed last:
        // the error count.
        add(
                "commands.nekomusume.reload.all_completed_with_errors",
                "Reloaded %s custom ambient speech rules, %s custom portrait reaction rules, %s custom portrait appearances, and %s custom dialogue flow nodes with %s errors."
        );
        // The single argument is the failure detail, shown after the colon.
        add("commands.nekomusume.reload.failed", "Failed to reload Nekomusume custom data: %s");

        // Companion panel labels. Each ai.* line that contains %s takes one argument, such as a
        // status word, a model name or the last error text.
        add("screen.nekomusume.companion_panel", "Companion Panel");
        add("screen.nekomusume.companion_panel.input_hint", "Message Nekomusume...");
        add("screen.nekomusume.companion_panel.flow.no_choices", "No dialogue choices available");
        add("screen.nekomusume.companion_panel.portrait_placeholder", "Portrait");
        add("screen.nekomusume.companion_panel.portrait.geckolib_missing", "Install GeckoLib to use Geo model portraits.");
        add("screen.nekomusume.companion_panel.features", "Companion");
        add("screen.nekomusume.companion_panel.chat", "Chat");
        add("screen.nekomusume.companion_panel.feature.ai", "AI");
        add("screen.nekomusume.companion_panel.feature.log", "Log");
        add("screen.nekomusume.companion_panel.feature.settings", "Set");
        add("screen.nekomusume.companion_panel.feature.settings_open", "Open the settings panel.");
        add("screen.nekomusume.companion_panel.ai.dialogue", "Dialogue: %s");
        add("screen.nekomusume.companion_panel.ai.ambient", "Ambient: %s");
        add("screen.nekomusume.companion_panel.ai.key_configured", "API key: configured");
        add("screen.nekomusume.companion_panel.ai.key_missing", "API key: missing");
        add("screen.nekomusume.companion_panel.ai.model", "Model: %s");
        add("screen.nekomusume.companion_panel.ai.detail", "Last error: %s");
        // These status words take no arguments and are written in lower case, so they read as a
        // value inside a label rather than as a standalone sentence.
        add("screen.nekomusume.companion_panel.ai.status.unknown", "not checked");
        add("screen.nekomusume.companion_panel.ai.status.ready", "ready");
        add("screen.nekomusume.companion_panel.ai.status.disabled", "disabled");
        add("screen.nekomusume.companion_panel.ai.status.missing_key", "missing key");
        add("screen.nekomusume.companion_panel.ai.status.context_disabled", "context off");
        add("screen.nekomusume.companion_panel.ai.status.privacy_disabled", "privacy off");
        add("screen.nekomusume.companion_panel.ai.status.error", "error");
        // Each log counter takes one number. Memory state uses two separate keys rather than one
        // key with an on/off argument, so the caller chooses a key instead of passing text.
        add("screen.nekomusume.companion_panel.log.messages", "Messages: %s");
        add("screen.nekomusume.companion_panel.log.ambient_rules", "Ambient rules: %s");
        add("screen.nekomusume.companion_panel.log.dialogue_nodes", "Dialogue nodes: %s");
        add("screen.nekomusume.companion_panel.log.portrait_rules", "Portrait rules: %s");
        add("screen.nekomusume.companion_panel.log.memory_on", "Memory: on");
        add("screen.nekomusume.companion_panel.log.memory_off", "Memory: off");
        add("screen.nekomusume.companion_panel.link", "Link");
        add("screen.nekomusume.companion_panel.mood", "Mood");

        // Config screen title, buttons and status line. None of these take arguments.
        add("screen.nekomusume.config", "Nekomusume Settings");
        add("screen.nekomusume.config.save", "Save");
        add("screen.nekomusume.config.defaults", "Defaults");
        add("screen.nekomusume.config.invalid", "Fix the invalid values before saving.");
        add("screen.nekomusume.config.saved", "Settings saved.");
        add("screen.nekomusume.config.defaults_pending", "Defaults restored. Press Save to keep them.");
        // Unlike the config screen keys above, this title takes one argument, which appears before
        // the word Configuration.
        add("nekomusume.configuration.title", "%s Configuration");

        // Configuration labels use a section key, then section.entry for each entry in that
        // section. The entry part must keep the exact spelling and case of the entry it labels,
        // such as aiApi or timeoutMillis.
        add("nekomusume.configuration.aiApi", "External AI API");
        add("nekomusume.configuration.aiApi.protocol", "AI API Protocol");
        add("nekomusume.configuration.aiApi.baseUrl", "AI API Base URL");
        add("nekomusume.configuration.aiApi.apiKey", "AI API Key");
        add("nekomusume.configuration.aiApi.model", "AI Model");
        add("nekomusume.configuration.aiApi.timeoutMillis", "AI Request Timeout");
        add("nekomusume.configuration.aiApi.temperature", "AI Temperature");
        add("nekomusume.configuration.aiApi.maxTokens", "AI Max Output Tokens");
        add("nekomusume.configuration.aiApi.messagesApiVersion", "Messages API Version");

        add("nekomusume.configuration.aiPrompt", "AI Prompt Templates");
        add("nekomusume.configuration.aiPrompt.companionSystem", "Companion System Prompt");
        add("nekomusume.configuration.aiPrompt.ambientUser", "Ambient User Prompt");
        add("nekomusume.configuration.aiPrompt.compactionSystem", "Compaction System Prompt");
        add("nekomusume.configuration.aiPrompt.compactionUser", "Compaction User Prompt");
        add("nekomusume.configuration.aiPrompt.replyLanguage", "Reply Language Override");
        add("nekomusume.configuration.aiPrompt.replyLanguageInstructionTemplate", "Reply Language Instruction Template");

        add("nekomusume.configuration.ambient", "Ambient Observation");
        add("nekomusume.configuration.ambient.aiEnabled", "Use AI for Ambient Observation");
        add("nekomusume.configuration.ambient.normalObservationIntervalSeconds", "Normal Observation Interval");
        add("nekomusume.configuration.ambient.dangerObservationIntervalSeconds", "Danger Observation Interval");
        add("nekomusume.configuration.ambient.lineRepeatCooldownSeconds", "Ambient Line Repeat Cooldown");

        add("nekomusume.configuration.dialogue", "Dialogue Panel");
        add("nekomusume.configuration.dialogue.aiEnabled", "Use AI for Dialogue");

        add("nekomusume.configuration.portrait", "Portrait");
        add("nekomusume.configuration.portrait.renderMode", "Portrait Render Mode");
        add("nekomusume.configuration.portrait.defaultState", "Default Portrait State");

        add("nekomusume.configuration.hud", "HUD");
        add("nekomusume.configuration.hud.x", "HUD X");
        add("nekomusume.configuration.hud.y", "HUD Y");

        add("nekomusume.configuration.clientContext", "Client Context");
        add("nekomusume.configuration.clientContext.applyToDialogue", "Apply Context to Dialogue");
        add("nekomusume.configuration.clientContext.applyToStatusAwareness", "Apply Context to Status Awareness");

        add("nekomusume.configuration.memory", "Memory");
        add("nekomusume.configuration.memory.enabled", "Enable Memory");
        add("nekomusume.configuration.memory.persistRawConversation", "Persist Raw Conversation");
        add("nekomusume.configuration.memory.maxRawBytes", "Maximum Raw History Size");
        add("nekomusume.configuration.memory.asyncCompactionEnabled", "Enable Async Compaction");
        add("nekomusume.configuration.memory.compactionIdleDelaySeconds", "Compaction Idle Delay");
        add("nekomusume.configuration.memory.compactionMaxRecentTurns", "Recent Turns Kept");
        add("nekomusume.configuration.memory.requirePlayerApprovalForStableMemory", "Require Approval for Stable Memory");

        add("nekomusume.configuration.persona", "Persona");
        add("nekomusume.configuration.persona.allowPlayerTuning", "Allow Persona Tuning");

        add("nekomusume.configuration.privacy", "Privacy");
        add("nekomusume.configuration.privacy.sendCoordinates", "Send Coordinates");
        add("nekomusume.configuration.privacy.sendServerAddress", "Send Server Address");
        add("nekomusume.configuration.privacy.sendPlayerName", "Send Player Name");
        add("nekomusume.configuration.privacy.includeMultiplayerChat", "Include Multiplayer Chat");
        add("nekomusume.configuration.privacy.includeAmbientSnapshots", "Include Ambient Snapshots");

        // Enum value labels are keyed by the constant's upper-case name exactly as written, one
        // key per constant. Here that means three API protocols and three portrait render modes.
        add("nekomusume.configuration.enum.OPENAI_CHAT_COMPLETIONS", "OpenAI Chat Completions");
        add("nekomusume.configuration.enum.OPENAI_RESPONSES", "OpenAI Responses");
        add("nekomusume.configuration.enum.MESSAGES", "Messages");
        // The TWO_D and THREE_D spellings keep the constant names made of letters only, while the
        // labels show 2D and 3D.
        add("nekomusume.configuration.enum.TWO_D_SPRITESHEET", "2D Spritesheet");
        add("nekomusume.configuration.enum.THREE_D_PLAYER_SKIN", "3D Player Skin");
        add("nekomusume.configuration.enum.THREE_D_GEO_MODEL", "3D Geo Model");

        // Ambient lines are numbered from 1 within each situation, and the count varies: two for
        // thunder, three for night. A new line takes the next number in its situation's run.
        add("ambient.nekomusume.thunder.1", "Thunder is close.");
        add("ambient.nekomusume.thunder.2", "In weather like this, avoid standing in the open.");
        add("ambient.nekomusume.rain.1", "It is raining. The air feels cool.");
        add("ambient.nekomusume.rain.2", "The rain sounds nice for quiet travel.");
        add("ambient.nekomusume.night.1", "It is dark now. Monsters may appear nearby.");
        add("ambient.nekomusume.night.2", "Move slowly at night. I am watching with you.");
        add("ambient.nekomusume.night.3", "I am getting a little sleepy... meow.");
        add("ambient.nekomusume.on_fire.1", "You are on fire. Put it out quickly!");
        add("ambient.nekomusume.on_fire.2", "Do not try to endure it. Find water or cover first!");
        add("ambient.nekomusume.low_air.1", "You are running out of air. Swim up first!");
        add("ambient.nekomusume.low_air.2", "You need to breathe soon. I am worried.");
        add("ambient.nekomusume.low_health.1", "Your health is very low. Stabilize first.");
        add("ambient.nekomusume.low_health.2", "Do not force it. Retreat somewhere safe first.");
        add("ambient.nekomusume.low_health.3", "I am watching your health. Be careful.");
        add("ambient.nekomusume.low_hunger.1", "You are getting hungry. Remember to eat.");
        add("ambient.nekomusume.low_hunger.2", "Your hunger is not looking good. Take a bite first.");
        add("ambient.nekomusume.low_hunger.3", "Do you still have food in your bag?");
        add("ambient.nekomusume.low_armor.1", "Your armor is thin. Avoid monsters if you can.");
        add("ambient.nekomusume.low_armor.2", "Your gear is not sturdy yet. Let us take it gently today.");
        add("ambient.nekomusume.lava.1", "Lava! Get out of there first!");
        add("ambient.nekomusume.lava.2", "Too hot. Find somewhere safe quickly!");
        // This is a separate situation from lava and low_health, with its own lines that put
        // leaving the lava ahead of healing.
        add("ambient.nekomusume.lava_low_health.1", "Your health is that low and you are in lava. Leave immediately!");
        add("ambient.nekomusume.lava_low_health.2", "Forget everything else. Get out of the lava before healing!");
        add("ambient.nekomusume.swimming.1", "Moving in water is slower. Watch your step.");
        add("ambient.nekomusume.swimming.2", "The water is close. Do not lose your direction.");
        add("ambient.nekomusume.riding.1", "Hold on. I am keeping up.");
        add("ambient.nekomusume.riding.2", "This is a pretty easy way to travel.");
        add("ambient.nekomusume.underground.1", "It is dark underground. Do you have enough torches?");
        add("ambient.nekomusume.underground.2", "Sounds can be misleading in caves. Take it slowly.");
        add("ambient.nekomusume.underground.3", "If we hear something strange, let us stop first.");

        // Scripted replies for three flow nodes, root, followup and rest, numbered from 1 the same
        // way as the ambient lines.
        add("dialogue.nekomusume.flow.root.1", "I am here. Even without the outside AI, I can still talk with you for a while.");
        add("dialogue.nekomusume.flow.root.2", "Mm, I heard you. Let us take this one step at a time.");
        add("dialogue.nekomusume.flow.followup.1", "You can keep talking. I will follow the thread as far as this script goes.");
        add("dialogue.nekomusume.flow.followup.2", "That sounds important. I will stay with this topic a little longer.");
        add("dialogue.nekomusume.flow.rest.1", "If the thread runs out, we can start from the beginning again.");
        // Choice labels are keyed by node and then choice name, so root_greeting and
        // root_soft_prompt belong to root, and rest_loop belongs to rest.
        add("dialogue.nekomusume.flow.choice.root_greeting", "Say hello");
        add("dialogue.nekomusume.flow.choice.root_soft_prompt", "Ask her to stay");
        add("dialogue.nekomusume.flow.choice.followup_stay", "Keep talking");
        add("dialogue.nekomusume.flow.choice.followup_soft", "Tell her something gentle");
        // The rest node's only choice is labelled Start over, matching the rest text about
        // starting again from the beginning.
        add("dialogue.nekomusume.flow.choice.rest_loop", "Start over");
    }
}
