/*
 * Tests the thresholds of the built-in status sensors against a stub player and level. Each check
 * runs a sensor at time 0 into a shared memory bank and reads one key back. The player-condition
 * sensor covers health, air, hunger, armor and danger. The environment sensor covers rain and
 * thunder, and the position sensor decides what counts as underground.
 */
package com.renrevik.nekomusume.client.status;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.mojang.authlib.GameProfile;
import java.io.File;
import java.util.UUID;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import org.junit.jupiter.api.Test;

class ClientPlayerStatusSensorsTest {
    private final Minecraft minecraft = new Minecraft(new File("."));
    private final ClientLevel level = new ClientLevel();
    private final LocalPlayer player = new LocalPlayer(level, new GameProfile(UUID.randomUUID(), "Player"));
    private final ClientPlayerStatusMemoryBank memory = new ClientPlayerStatusMemoryBank();

    /**
     * Reattaches level and player before each run, so the context sees this test's stubs;
     * orElseThrow fails if the sensor did not write the key.
     */
    private <T> T sense(ClientPlayerStatusSensor sensor, ClientPlayerStatusMemoryKey<T> key) {
        minecraft.level = level;
        minecraft.player = player;
        sensor.sense(new ClientPlayerStatusContext(minecraft, 0L), memory);
        return memory.recall(key, 0L).orElseThrow();
    }

    @Test
    void playerConditionThresholds() {
        PlayerConditionClientPlayerStatusSensor sensor = new PlayerConditionClientPlayerStatusSensor();
        // Health at most 30% of 20; air at most a quarter of 300, only underwater; hunger at most 6;
        // armor at most 4 unless creative.
        player.setHealth(6.0F);
        // 6.0 is exactly 30% of 20, so health counts as low and danger is set; at 6.5, neither
        // holds.
        assertEquals(true, sense(sensor, ClientPlayerStatusMemoryKeys.LOW_HEALTH));
        assertEquals(true, sense(sensor, ClientPlayerStatusMemoryKeys.DANGER));
        player.setHealth(6.5F);
        assertEquals(false, sense(sensor, ClientPlayerStatusMemoryKeys.LOW_HEALTH));
        assertEquals(false, sense(sensor, ClientPlayerStatusMemoryKeys.DANGER));
        // 75 is a quarter of 300, but low air is only reported underwater.
        player.setAirSupply(75);
        assertEquals(false, sense(sensor, ClientPlayerStatusMemoryKeys.LOW_AIR));
        player.setUnderWater(true);
        assertEquals(true, sense(sensor, ClientPlayerStatusMemoryKeys.LOW_AIR));
        assertEquals(true, sense(sensor, ClientPlayerStatusMemoryKeys.DANGER));
        // 76 is above a quarter, so low air clears.
        player.setAirSupply(76);
        assertEquals(false, sense(sensor, ClientPlayerStatusMemoryKeys.LOW_AIR));
        // A food level of 6 is low; 7 is not.
        player.getFoodData().setFoodLevel(6);
        assertEquals(true, sense(sensor, ClientPlayerStatusMemoryKeys.LOW_HUNGER));
        player.getFoodData().setFoodLevel(7);
        assertEquals(false, sense(sensor, ClientPlayerStatusMemoryKeys.LOW_HUNGER));
        // Armor 4 counts as low, but creative mode turns this off; armor 5 is never low.
        player.setArmorValue(4);
        assertEquals(true, sense(sensor, ClientPlayerStatusMemoryKeys.LOW_ARMOR));
        player.setCreative(true);
        assertEquals(false, sense(sensor, ClientPlayerStatusMemoryKeys.LOW_ARMOR));
        player.setCreative(false);
        player.setArmorValue(5);
        assertEquals(false, sense(sensor, ClientPlayerStatusMemoryKeys.LOW_ARMOR));
        // Health, air, hunger and armor are all fine by now, so lava alone must set danger.
        player.setUnderWater(false);
        player.setInLava(true);
        assertEquals(true, sense(sensor, ClientPlayerStatusMemoryKeys.DANGER));
    }

    @Test
    void weatherAndUndergroundThresholds() {
        EnvironmentClientPlayerStatusSensor environment = new EnvironmentClientPlayerStatusSensor();
        level.setRaining(true);
        assertEquals(true, sense(environment, ClientPlayerStatusMemoryKeys.RAINING));
        level.setThundering(true);
        // During thunder, rain is reported as false and thunder as true.
        assertEquals(false, sense(environment, ClientPlayerStatusMemoryKeys.RAINING));
        assertEquals(true, sense(environment, ClientPlayerStatusMemoryKeys.THUNDERING));
        // Underground below sea level 63 minus 24.
        PositionClientPlayerStatusSensor position = new PositionClientPlayerStatusSensor();
        // 63 minus 24 is 39, so y 38 is underground and y 39 is not.
        player.setPos(0, 38, 0);
        assertEquals(true, sense(position, ClientPlayerStatusMemoryKeys.UNDERGROUND));
        player.setPos(0, 39, 0);
        assertEquals(false, sense(position, ClientPlayerStatusMemoryKeys.UNDERGROUND));
    }
}
