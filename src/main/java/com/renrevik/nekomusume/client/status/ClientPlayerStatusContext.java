/*
 * Per-tick view handed to each sensor: the client, its player and level, and the tick's timestamp.
 */
package com.renrevik.nekomusume.client.status;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.level.Level;

public final class ClientPlayerStatusContext {

    private final Minecraft minecraft;
    private final LocalPlayer player;
    private final Level level;
    private final long nowMillis;

    public ClientPlayerStatusContext(Minecraft minecraft, long nowMillis) {
        this.minecraft = minecraft;
        // Player and level are read once here, so all sensors run in one tick see the same
        // objects; the tracker builds this only after checking both are non-null.
        this.player = minecraft.player;
        this.level = minecraft.level;
        this.nowMillis = nowMillis;
    }

    public Minecraft minecraft() {
        return this.minecraft;
    }

    public LocalPlayer player() {
        return this.player;
    }

    public Level level() {
        return this.level;
    }

    public long nowMillis() {
        return this.nowMillis;
    }
}
