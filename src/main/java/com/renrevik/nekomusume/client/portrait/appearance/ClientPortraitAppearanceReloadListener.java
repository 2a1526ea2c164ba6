/*
 * Ties bundled appearances to resource reloads: prepare reads the bundled JSON through the loader
 * on the background stage, and apply hands the result to the reloader, which replaces its bundled
 * layer and rebuilds the combined state map.
 */
package com.renrevik.nekomusume.client.portrait.appearance;

import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimplePreparableReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;

public final class ClientPortraitAppearanceReloadListener
        extends SimplePreparableReloadListener<ClientPortraitAppearanceLoadResult> {
    @Override
    protected ClientPortraitAppearanceLoadResult prepare(ResourceManager resourceManager, ProfilerFiller profiler) {
        return ClientPortraitAppearanceLoader.loadBundled(resourceManager);
    }

    @Override
    protected void apply(ClientPortraitAppearanceLoadResult result, ResourceManager resourceManager, ProfilerFiller profiler) {
        ClientPortraitAppearanceReloader.applyBundledAppearances(result);
    }
}
