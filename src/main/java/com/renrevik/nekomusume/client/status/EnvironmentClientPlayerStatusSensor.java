/*
 * Reads the client level's dimension, day or night, and weather each time sense runs. It writes
 * one readable summary string and three separate flags into the shared memory bank under fixed
 * keys. Thunder takes precedence over rain in both the text and the flags.
 */
package com.renrevik.nekomusume.client.status;

import net.minecraft.world.level.Level;

/**
 * Client-side environment sensor.
 *
 * Side: client only.
 * Cadence: slowly while a world exists.
 */
public final class EnvironmentClientPlayerStatusSensor extends BaseClientPlayerStatusSensor {
    public EnvironmentClientPlayerStatusSensor() {
        super("environment", 900, 1_000L);
    }

    @Override
    public void sense(ClientPlayerStatusContext context, ClientPlayerStatusMemoryBank memory) {
        Level level = context.level();
        boolean raining = level.isRaining();
        boolean thundering = level.isThundering();
        boolean night = level.isNight();
        StringBuilder environment = new StringBuilder();
        // The dimension's resource location is printed as is, so the summary starts with something
        // like 'dimension=minecraft:overworld'.
        environment.append("dimension=").append(level.dimension().location());
        environment.append(", time=").append(night ? "night" : "day");
        if (thundering) {
            environment.append(", weather=thunder");
        } else if (raining) {
            environment.append(", weather=rain");
        } else {
            environment.append(", weather=clear");
        }
        memory.remember(ClientPlayerStatusMemoryKeys.ENVIRONMENT, environment.toString());
        memory.remember(ClientPlayerStatusMemoryKeys.THUNDERING, thundering);
        // Stored as rain only when it is not thundering, so RAINING and THUNDERING are never both
        // true, matching the single weather word in the summary.
        memory.remember(ClientPlayerStatusMemoryKeys.RAINING, raining && !thundering);
        memory.remember(ClientPlayerStatusMemoryKeys.NIGHT, night);
    }
}
