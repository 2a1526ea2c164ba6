/*
 * Gives sensor callbacks read access to the current client state. It forwards to the wrapped
 * ClientPlayerStatusContext and adds shortcuts for the dimension id, block coordinates and mod
 * presence.
 */
package com.renrevik.nekomusume.client.kubejs;

import com.renrevik.nekomusume.client.status.ClientPlayerStatusContext;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.neoforged.fml.ModList;

public final class NekomusumeKubeJSStatusContext {
    private final ClientPlayerStatusContext context;

    NekomusumeKubeJSStatusContext(ClientPlayerStatusContext context) {
        this.context = context;
    }

    public Minecraft minecraft() {
        return context.minecraft();
    }

    public LocalPlayer player() {
        return context.player();
    }

    public Level level() {
        return context.level();
    }

    public long nowMillis() {
        return context.nowMillis();
    }

    /**
     * Returns the full dimension id as namespace:path text.
     */
    public String dimensionId() {
        return context.level().dimension().location().toString();
    }

    public BlockPos blockPosition() {
        return context.player().blockPosition();
    }

    /**
     * Each coordinate getter reads the player's block position again, so all three reflect the
     * player at the moment of each call.
     */
    public int blockX() {
        return blockPosition().getX();
    }

    public int blockY() {
        return blockPosition().getY();
    }

    public int blockZ() {
        return blockPosition().getZ();
    }

    /**
     * Queries the global mod list and does not depend on the wrapped context.
     */
    public boolean isModLoaded(String modId) {
        return ModList.get().isLoaded(modId);
    }
}
