/*
 * Hooks bundled rule loading into client resource reloads: prepare runs in the reload's background
 * phase, writes default game-directory files through ClientAmbientSpeechRuleDefaultPack, then
 * loads bundled rules; apply passes the result to ClientAmbientSpeechRuleReloader, which merges it
 * with game-directory rules.
 */
package com.renrevik.nekomusume.client.ambient.data;

import net.minecraft.client.Minecraft;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimplePreparableReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;

/**
 * Reloads bundled ambient speech-rule datapack files when client resources reload.
 */
public final class ClientAmbientSpeechRuleReloadListener extends SimplePreparableReloadListener<ClientAmbientSpeechRuleLoadResult> {
    @Override
    protected ClientAmbientSpeechRuleLoadResult prepare(ResourceManager resourceManager, ProfilerFiller profiler) {
        Minecraft minecraft = Minecraft.getInstance();
        // Without a game directory, writing the defaults is skipped, but bundled rules still load.
        if (minecraft != null && minecraft.gameDirectory != null) {
            ClientAmbientSpeechRuleDefaultPack.ensureGameDirectoryDefaults(minecraft.gameDirectory.toPath(), resourceManager);
        }
        return ClientAmbientSpeechRuleLoader.loadBundled(resourceManager);
    }

    @Override
    protected void apply(ClientAmbientSpeechRuleLoadResult result, ResourceManager resourceManager, ProfilerFiller profiler) {
        ClientAmbientSpeechRuleReloader.applyBundledRules(result);
    }
}
