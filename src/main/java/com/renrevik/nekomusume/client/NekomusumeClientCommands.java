/*
 * Registers the client-side /nekomusume reload command tree and reports the results in chat. The
 * bare reload branch refreshes all four custom data sets: ambient speech rules, portrait reaction
 * rules, portrait appearances and dialogue flow nodes. Each sub-literal refreshes just one of
 * them. Every handler sends a "started" message, starts the asynchronous reload and returns at
 * once. The result is reported later on the client thread: a generic failure if the future failed,
 * a count plus up to three red error lines if loading produced errors, or a success count
 * otherwise.
 */
package com.renrevik.nekomusume.client;

import com.mojang.brigadier.CommandDispatcher;
import com.renrevik.nekomusume.client.ambient.data.ClientAmbientSpeechRuleLoadResult;
import com.renrevik.nekomusume.client.ambient.data.ClientAmbientSpeechRuleReloader;
import com.renrevik.nekomusume.client.dialogue.data.DialogueFlowLoadResult;
import com.renrevik.nekomusume.client.dialogue.data.DialogueFlowReloader;
import com.renrevik.nekomusume.client.portrait.appearance.ClientPortraitAppearanceLoadResult;
import com.renrevik.nekomusume.client.portrait.appearance.ClientPortraitAppearanceReloader;
import com.renrevik.nekomusume.client.portrait.data.ClientPortraitReactionRuleLoadResult;
import com.renrevik.nekomusume.client.portrait.data.ClientPortraitReactionRuleReloader;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.neoforged.neoforge.client.event.RegisterClientCommandsEvent;

public final class NekomusumeClientCommands {

    /**
     * Caps how many individual error lines are echoed; the header message still carries the full
     * error count.
     */
    private static final int ERROR_PREVIEW_LIMIT = 3;

    private NekomusumeClientCommands() {
    }

    public static void register(RegisterClientCommandsEvent event) {
        CommandDispatcher<CommandSourceStack> dispatcher = event.getDispatcher();
        // Tree shape: /nekomusume reload runs everything, and /nekomusume reload <kind> runs one
        // loader; the four leaf literals are siblings under reload.
        dispatcher.register(Commands.literal("nekomusume")
                .then(Commands.literal("reload")
                        .executes(context -> reloadAllCustomData(context.getSource()))
                        .then(Commands.literal("ambient_speech_rules")
                                .executes(context -> reloadAmbientSpeechRules(context.getSource())))
                        .then(Commands.literal("dialogue_flow_nodes")
                                .executes(context -> reloadDialogueFlowNodes(context.getSource())))
                        .then(Commands.literal("portrait_reaction_rules")
                                .executes(context -> reloadPortraitReactionRules(context.getSource())))
                        .then(Commands.literal("portrait_appearances")
                                .executes(context -> reloadPortraitAppearances(context.getSource())))));
    }

    /**
     * All four reloads are started before any is combined, so none waits on another to begin. The
     * command returns 1 immediately, before any reload finishes.
     */
    private static int reloadAllCustomData(CommandSourceStack source) {
        Minecraft minecraft = Minecraft.getInstance();
        source.sendSuccess(() -> Component.translatable("commands.nekomusume.reload.started"), false);
        var ambientFuture = ClientAmbientSpeechRuleReloader.reloadGameDirectoryNow(minecraft);
        var portraitFuture = ClientPortraitReactionRuleReloader.reloadGameDirectoryNow(minecraft);
        var appearanceFuture = ClientPortraitAppearanceReloader.reloadGameDirectoryNow(minecraft);
        var dialogueFuture = DialogueFlowReloader.reloadGameDirectoryNow(minecraft);
        // thenCombine joins only two futures at a time, so the results nest as ((ambient,
        // portrait), appearance), dialogue, which matches the three summary records. If any future
        // fails, the combined future fails, summary is null and throwable is set.
        ambientFuture
                .thenCombine(portraitFuture, PartialReloadSummary::new)
                .thenCombine(appearanceFuture, AppearanceReloadSummary::new)
                .thenCombine(dialogueFuture, ReloadSummary::new)
                .whenComplete((summary, throwable) ->
                        minecraft.execute(() -> reportReloadSummary(source, summary, throwable)));
        return 1;
    }

    /**
     * This handler and the three after it follow the same pattern for a single loader: announce,
     * start the reload, and report on the client thread when it completes.
     */
    private static int reloadAmbientSpeechRules(CommandSourceStack source) {
        Minecraft minecraft = Minecraft.getInstance();
        source.sendSuccess(() -> Component.translatable("commands.nekomusume.reload.started"), false);
        ClientAmbientSpeechRuleReloader.reloadGameDirectoryNow(minecraft)
                .whenComplete((result, throwable) -> minecraft.execute(() -> reportAmbientReloadResult(source, result, throwable)));
        return 1;
    }

    private static int reloadPortraitAppearances(CommandSourceStack source) {
        Minecraft minecraft = Minecraft.getInstance();
        source.sendSuccess(() -> Component.translatable("commands.nekomusume.reload.started"), false);
        ClientPortraitAppearanceReloader.reloadGameDirectoryNow(minecraft)
                .whenComplete((result, throwable) -> minecraft.execute(() -> reportAppearanceReloadResult(source, result, throwable)));
        return 1;
    }

    private static int reloadDialogueFlowNodes(CommandSourceStack source) {
        Minecraft minecraft = Minecraft.getInstance();
        source.sendSuccess(() -> Component.translatable("commands.nekomusume.reload.started"), false);
        DialogueFlowReloader.reloadGameDirectoryNow(minecraft)
                .whenComplete((result, throwable) -> minecraft.execute(() -> reportDialogueReloadResult(source, result, throwable)));
        return 1;
    }

    private static int reloadPortraitReactionRules(CommandSourceStack source) {
        Minecraft minecraft = Minecraft.getInstance();
        source.sendSuccess(() -> Component.translatable("commands.nekomusume.reload.started"), false);
        ClientPortraitReactionRuleReloader.reloadGameDirectoryNow(minecraft)
                .whenComplete((result, throwable) -> minecraft.execute(() -> reportPortraitReloadResult(source, result, throwable)));
        return 1;
    }

    private static void reportAmbientReloadResult(
            CommandSourceStack source,
            ClientAmbientSpeechRuleLoadResult result,
            Throwable throwable
    ) {
        // Throwable is checked first because result is null when the future completed
        // exceptionally.
        if (throwable != null) {
            source.sendFailure(Component.translatable("commands.nekomusume.reload.failed", throwable.getMessage()));
            return;
        }
        // A load that finished with errors is reported as a failure, even though result.rules()
        // may still hold the rules that did load.
        if (!result.errors().isEmpty()) {
            source.sendFailure(Component.translatable(
                    "commands.nekomusume.reload.completed_with_errors",
                    result.rules().size(),
                    result.errors().size()
            ));
            // With five errors, for example, the header reports 5 and only the first three appear
            // as red lines.
            result.errors().stream()
                    .limit(ERROR_PREVIEW_LIMIT)
                    .map(NekomusumeClientCommands::errorPreview)
                    .forEach(source::sendFailure);
            return;
        }
        source.sendSuccess(() -> Component.translatable("commands.nekomusume.reload.ambient_success", result.rules().size()), false);
    }

    private static void reportPortraitReloadResult(
            CommandSourceStack source,
            ClientPortraitReactionRuleLoadResult result,
            Throwable throwable
    ) {
        if (throwable != null) {
            source.sendFailure(Component.translatable("commands.nekomusume.reload.failed", throwable.getMessage()));
            return;
        }
        // Same flow as the ambient report, using the portrait-specific translation keys.
        if (!result.errors().isEmpty()) {
            source.sendFailure(Component.translatable(
                    "commands.nekomusume.reload.portrait_completed_with_errors",
                    result.rules().size(),
                    result.errors().size()
            ));
            result.errors().stream()
                    .limit(ERROR_PREVIEW_LIMIT)
                    .map(NekomusumeClientCommands::errorPreview)
                    .forEach(source::sendFailure);
            return;
        }
        source.sendSuccess(() -> Component.translatable("commands.nekomusume.reload.portrait_success", result.rules().size()), false);
    }

    private static void reportAppearanceReloadResult(
            CommandSourceStack source,
            ClientPortraitAppearanceLoadResult result,
            Throwable throwable
    ) {
        if (throwable != null) {
            source.sendFailure(Component.translatable("commands.nekomusume.reload.failed", throwable.getMessage()));
            return;
        }
        // Counts come from appearances() rather than rules(), because this loader's result exposes
        // appearances.
        if (!result.errors().isEmpty()) {
            source.sendFailure(Component.translatable(
                    "commands.nekomusume.reload.appearances_completed_with_errors",
                    result.appearances().size(),
                    result.errors().size()
            ));
            result.errors().stream()
                    .limit(ERROR_PREVIEW_LIMIT)
                    .map(NekomusumeClientCommands::errorPreview)
                    .forEach(source::sendFailure);
            return;
        }
        source.sendSuccess(() -> Component.translatable("commands.nekomusume.reload.appearances_success", result.appearances().size()), false);
    }

    private static void reportDialogueReloadResult(
            CommandSourceStack source,
            DialogueFlowLoadResult result,
            Throwable throwable
    ) {
        if (throwable != null) {
            source.sendFailure(Component.translatable("commands.nekomusume.reload.failed", throwable.getMessage()));
            return;
        }
        // Dialogue results expose nodes(), so the counts come from there.
        if (!result.errors().isEmpty()) {
            source.sendFailure(Component.translatable(
                    "commands.nekomusume.reload.dialogue_completed_with_errors",
                    result.nodes().size(),
                    result.errors().size()
            ));
            result.errors().stream()
                    .limit(ERROR_PREVIEW_LIMIT)
                    .map(NekomusumeClientCommands::errorPreview)
                    .forEach(source::sendFailure);
            return;
        }
        source.sendSuccess(() -> Component.translatable("commands.nekomusume.reload.dialogue_success", result.nodes().size()), false);
    }

    /**
     * Reports the combined reload in a single message that carries each data set's loaded count.
     */
    private static void reportReloadSummary(CommandSourceStack source, ReloadSummary summary, Throwable throwable) {
        if (throwable != null) {
            source.sendFailure(Component.translatable("commands.nekomusume.reload.failed", throwable.getMessage()));
            return;
        }

        // Errors are merged in a fixed order: ambient, portrait, appearance, then dialogue. With
        // four ambient errors and one dialogue error, the header says 5 and the preview shows only
        // three ambient errors.
        List<String> errors = new ArrayList<>();
        errors.addAll(summary.appearanceSummary().partial().ambient().errors());
        errors.addAll(summary.appearanceSummary().partial().portrait().errors());
        errors.addAll(summary.appearanceSummary().appearances().errors());
        errors.addAll(summary.dialogue().errors());
        // One error in any data set turns the whole summary into a failure message, while the
        // per-set counts are still shown.
        if (!errors.isEmpty()) {
            source.sendFailure(Component.translatable(
                    "commands.nekomusume.reload.all_completed_with_errors",
                    summary.appearanceSummary().partial().ambient().rules().size(),
                    summary.appearanceSummary().partial().portrait().rules().size(),
                    summary.appearanceSummary().appearances().appearances().size(),
                    summary.dialogue().nodes().size(),
                    errors.size()
            ));
            errors.stream()
                    .limit(ERROR_PREVIEW_LIMIT)
                    .map(NekomusumeClientCommands::errorPreview)
                    .forEach(source::sendFailure);
            return;
        }
        source.sendSuccess(() -> Component.translatable(
                "commands.nekomusume.reload.all_success",
                summary.appearanceSummary().partial().ambient().rules().size(),
                summary.appearanceSummary().partial().portrait().rules().size(),
                summary.appearanceSummary().appearances().appearances().size(),
                summary.dialogue().nodes().size()
        ), false);
    }

    /**
     * Shows the raw error text as a literal component, not a translation key, styled red.
     */
    private static MutableComponent errorPreview(String error) {
        return Component.literal(error).withStyle(ChatFormatting.RED);
    }

    /**
     * Pairs the first two results for the first thenCombine step.
     */
    private record PartialReloadSummary(
            ClientAmbientSpeechRuleLoadResult ambient,
            ClientPortraitReactionRuleLoadResult portrait
    ) {
    }

    /**
     * Adds the appearance result to the pair for the second thenCombine step.
     */
    private record AppearanceReloadSummary(
            PartialReloadSummary partial,
            ClientPortraitAppearanceLoadResult appearances
    ) {
    }

    /**
     * Top of the nest; reportReloadSummary unwraps it through the appearanceSummary().partial()
     * accessors.
     */
    private record ReloadSummary(
            AppearanceReloadSummary appearanceSummary,
            DialogueFlowLoadResult dialogue
    ) {
    }
}
