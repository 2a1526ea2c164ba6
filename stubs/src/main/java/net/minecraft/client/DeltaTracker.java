// Stand-in for Minecraft's frame timer; the stand-in renders whole ticks, so the partial tick is 0.
package net.minecraft.client;

public interface DeltaTracker {
    DeltaTracker ZERO = ignored -> 0.0F;

    float getGameTimeDeltaPartialTick(boolean runsNormally);
}
