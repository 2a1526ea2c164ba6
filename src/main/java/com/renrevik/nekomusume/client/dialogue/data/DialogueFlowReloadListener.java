/*
 * Hooks dialogue flow loading into resource reloads. prepare runs off the main thread and first
 * copies missing default node files into the game directory, then parses the bundled nodes. apply
 * hands that result to DialogueFlowReloader, while game-directory nodes are only read by
 * reloadGameDirectoryNow.
 */
package com.renrevik.nekomusume.client.dialogue.data;

import net.minecraft.client.Minecraft;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimplePreparableReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;

public final class DialogueFlowReloadListener extends SimplePreparableReloadListener<DialogueFlowLoadResult> {
    @Override
    protected DialogueFlowLoadResult prepare(ResourceManager resourceManager, ProfilerFiller profiler) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft != null && minecraft.gameDirectory != null) {
            DialogueFlowDefaultPack.ensureGameDirectoryDefaults(minecraft.gameDirectory.toPath(), resourceManager);
        }
        return DialogueFlowLoader.loadBundled(resourceManager);
    }

    @Override
    protected void apply(DialogueFlowLoadResult result, ResourceManager resourceManager, ProfilerFiller profiler) {
        DialogueFlowReloader.applyBundledNodes(result);
    }
}
