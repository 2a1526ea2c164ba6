// Stand-in for Minecraft's level: the dimension, time, weather and sea level the launcher sets.
package net.minecraft.world.level;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class Level {
    public static final ResourceKey<Level> OVERWORLD = new ResourceKey<>(ResourceLocation.withDefaultNamespace("overworld"));
    private ResourceKey<Level> dimension = OVERWORLD;
    private long gameTime;
    private long dayTime = 1000;
    private boolean raining;
    private boolean thundering;

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    public void setDimension(ResourceLocation location) {
        dimension = new ResourceKey<>(location);
    }

    public long getGameTime() {
        return gameTime;
    }

    public void setDayTime(long dayTime) {
        this.dayTime = dayTime;
    }

    /** One game tick: game time and day time advance. */
    public void tick() {
        gameTime++;
        dayTime++;
    }

    public boolean isNight() {
        long time = dayTime % 24000L;
        // A fixed day-time window is used here in every dimension. Minecraft derives night from
        // sky darkening and the dimension type.
        return time >= 13000L && time < 23000L;
    }

    public boolean isRaining() {
        return raining || thundering;
    }

    public void setRaining(boolean raining) {
        this.raining = raining;
    }

    public boolean isThundering() {
        return thundering;
    }

    public void setThundering(boolean thundering) {
        this.thundering = thundering;
    }

    public int getSeaLevel() {
        // Fixed here, while Minecraft takes sea level from the level's generator settings.
        return 63;
    }
}
