// Stand-in for Minecraft's two-step reload listener: prepare off the game thread, then apply on it.
package net.minecraft.server.packs.resources;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;
import net.minecraft.util.profiling.ProfilerFiller;

public abstract class SimplePreparableReloadListener<T> implements PreparableReloadListener {
    @Override
    public final CompletableFuture<Void> reload(ResourceManager resourceManager, Executor backgroundExecutor, Executor gameExecutor) {
        // Unlike Minecraft, there is no preparation barrier between the two steps. Apply runs as
        // soon as this listener's own prepare finishes, and both steps get the empty profiler.
        return CompletableFuture.supplyAsync(() -> prepare(resourceManager, ProfilerFiller.EMPTY), backgroundExecutor)
                .thenAcceptAsync(prepared -> apply(prepared, resourceManager, ProfilerFiller.EMPTY), gameExecutor);
    }

    protected abstract T prepare(ResourceManager resourceManager, ProfilerFiller profiler);

    protected abstract void apply(T prepared, ResourceManager resourceManager, ProfilerFiller profiler);
}
