/*
 * Stores the local player's block coordinates and a coarse underground flag in the memory bank on
 * each sense call.
 */
package com.renrevik.nekomusume.client.status;

import net.minecraft.core.BlockPos;

/**
 * Client-side position sensor.
 *
 * Side: client only. It reads local player position and coarse world-contact hints.
 */
public final class PositionClientPlayerStatusSensor extends BaseClientPlayerStatusSensor {
    public PositionClientPlayerStatusSensor() {
        super("position", 600, 500L);
    }

    @Override
    public void sense(ClientPlayerStatusContext context, ClientPlayerStatusMemoryBank memory) {
        BlockPos blockPos = context.player().blockPosition();
        memory.remember(ClientPlayerStatusMemoryKeys.POSITION_X, blockPos.getX());
        memory.remember(ClientPlayerStatusMemoryKeys.POSITION_Y, blockPos.getY());
        memory.remember(ClientPlayerStatusMemoryKeys.POSITION_Z, blockPos.getZ());
        // Underground means below sea level minus 24, but the cutoff never drops under 32. Sea
        // level 63 gives 39, so Y 38 counts and Y 39 does not. Sea level 40 gives a cutoff of 32.
        memory.remember(
                ClientPlayerStatusMemoryKeys.UNDERGROUND,
                blockPos.getY() < Math.max(32, context.level().getSeaLevel() - 24));
    }
}
