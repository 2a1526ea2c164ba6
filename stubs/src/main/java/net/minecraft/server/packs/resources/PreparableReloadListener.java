// Stand-in for Minecraft's reload listener: a listener the resource reload runs with the new resources.
package net.minecraft.server.packs.resources;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;

public interface PreparableReloadListener {
    /**
     * Prepares on backgroundExecutor and applies on gameExecutor; the future completes after the apply.
     */
    CompletableFuture<Void> reload(ResourceManager resourceManager, Executor backgroundExecutor, Executor gameExecutor);
}
