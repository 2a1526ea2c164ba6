/*
 * Sorts what the local player is doing into one descriptive phrase by testing conditions in a
 * fixed priority order. It stores that phrase plus three raw flags for lava, water and riding in
 * the memory bank.
 */
package com.renrevik.nekomusume.client.status;

import net.minecraft.client.player.LocalPlayer;

/**
 * Client-side behavior sensor.
 *
 * It records observable local-player mode only.
 */
public final class PlayerBehaviorClientPlayerStatusSensor extends BaseClientPlayerStatusSensor {
    public PlayerBehaviorClientPlayerStatusSensor() {
        super("player_behavior", 700, 250L);
    }

    @Override
    public void sense(ClientPlayerStatusContext context, ClientPlayerStatusMemoryBank memory) {
        LocalPlayer player = context.player();
        boolean inLava = player.isInLava();
        boolean inWater = player.isInWater();
        boolean riding = player.isPassenger();
        String behavior;
        // The first true test wins. A burning player in lava reads 'standing in lava', and a rider
        // in water gets a water phrase. Underwater is tested before plain water so the more
        // specific phrase wins when both hold.
        if (inLava) {
            behavior = "standing in lava";
        } else if (player.isOnFire()) {
            behavior = "burning";
        } else if (player.isUnderWater()) {
            behavior = "underwater";
        } else if (inWater) {
            behavior = "moving through water";
        } else if (riding) {
            behavior = "riding another entity";
        } else {
            // This default phrase is stored whenever none of the tracked conditions apply.
            behavior = "routine client tick observation";
        }
        memory.remember(ClientPlayerStatusMemoryKeys.PLAYER_BEHAVIOR, behavior);
        memory.remember(ClientPlayerStatusMemoryKeys.IN_LAVA, inLava);
        memory.remember(ClientPlayerStatusMemoryKeys.IN_WATER, inWater);
        memory.remember(ClientPlayerStatusMemoryKeys.RIDING, riding);
    }
}
