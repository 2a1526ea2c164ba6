/*
 * Plugs bundled portrait reaction rules into the client resource reload. Its prepare step first
 * writes default rule files into the game directory, then loads the bundled rules. Its apply step
 * hands the result to the reloader, which merges it with the game-directory rules.
 */
package com.renrevik.nekomusume.client.portrait.data;

import net.minecraft.client.Minecraft;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimplePreparableReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;

public final class ClientPortraitReactionRuleReloadListener extends SimplePreparableReloadListener<ClientPortraitReactionRuleLoadResult> {
    /**
     * Defaults are written only when a game directory is available. This step's result is always
     * the bundled rules alone.
     */
    @Override
    protected ClientPortraitReactionRuleLoadResult prepare(ResourceManager resourceManager, ProfilerFiller profiler) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft != null && minecraft.gameDirectory != null) {
            ClientPortraitReactionRuleDefaultPack.ensureGameDirectoryDefaults(minecraft.gameDirectory.toPath(), resourceManager);
        }
        return ClientPortraitReactionRuleLoader.loadBundled(resourceManager);
    }

    /**
     * Replaces only the bundled half. The last game-directory result stays in place and is merged
     * back in.
     */
    @Override
    protected void apply(ClientPortraitReactionRuleLoadResult result, ResourceManager resourceManager, ProfilerFiller profiler) {
        ClientPortraitReactionRuleReloader.applyBundledRules(result);
    }
}
