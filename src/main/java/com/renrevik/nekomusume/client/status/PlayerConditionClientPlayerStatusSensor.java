/*
 * Renders the local player's health, hunger, armor, experience level and, when relevant, air and
 * burning into one status line. It also writes a set of boolean warning flags to the memory bank
 * on each sense call. The danger flag comes from the public isDangerous check, which repeats the
 * low-health and low-air formulas used for the separate flags. Both copies must be edited together
 * to keep the flags consistent.
 */
package com.renrevik.nekomusume.client.status;

import java.util.Locale;

import net.minecraft.client.player.LocalPlayer;

/**
 * Client-side player condition sensor.
 *
 * Side: client only. It senses health, hunger, air, burning, lava, and danger cues.
 */
public final class PlayerConditionClientPlayerStatusSensor extends BaseClientPlayerStatusSensor {
    public PlayerConditionClientPlayerStatusSensor() {
        super("player_condition", 800, 250L);
    }

    @Override
    public void sense(ClientPlayerStatusContext context, ClientPlayerStatusMemoryBank memory) {
        LocalPlayer player = context.player();
        boolean danger = isDangerous(player);
        // The threshold is a quarter of max air, but never below 40. With max air 300 it is 75;
        // with max air 100 it is 40. It only counts while under water.
        boolean lowAir = player.isUnderWater() && player.getAirSupply() <= Math.max(40, player.getMaxAirSupply() / 4);
        // The threshold is 30% of max health, but at least 4. Max 20 gives 6.0; max 10 gives 4.0,
        // because 3.0 is below the floor.
        boolean lowHealth = player.getHealth() <= Math.max(4.0F, player.getMaxHealth() * 0.30F);
        boolean lowHunger = player.getFoodData().getFoodLevel() <= 6;
        // Creative players never report low armor, whatever their armor value.
        boolean lowArmor = !player.isCreative() && player.getArmorValue() <= 4;
        StringBuilder playerStatus = new StringBuilder();
        playerStatus.append("health=").append(format(player.getHealth())).append("/").append(format(player.getMaxHealth()));
        // The /20 is a fixed literal, not read from the player's food data.
        playerStatus.append(", hunger=").append(player.getFoodData().getFoodLevel()).append("/20");
        playerStatus.append(", armor=").append(player.getArmorValue());
        playerStatus.append(", xpLevel=").append(player.experienceLevel);
        if (player.isUnderWater()) {
            playerStatus.append(", air=").append(player.getAirSupply()).append("/").append(player.getMaxAirSupply());
        }
        if (player.isOnFire()) {
            playerStatus.append(", burning=true");
        }
        memory.remember(ClientPlayerStatusMemoryKeys.PLAYER_STATUS, playerStatus.toString());
        memory.remember(ClientPlayerStatusMemoryKeys.DANGER, danger);
        memory.remember(ClientPlayerStatusMemoryKeys.ON_FIRE, player.isOnFire());
        memory.remember(ClientPlayerStatusMemoryKeys.LOW_AIR, lowAir);
        memory.remember(ClientPlayerStatusMemoryKeys.LOW_HEALTH, lowHealth);
        memory.remember(ClientPlayerStatusMemoryKeys.LOW_HUNGER, lowHunger);
        memory.remember(ClientPlayerStatusMemoryKeys.LOW_ARMOR, lowArmor);
    }

    /**
     * True when the player is in lava, burning, at low health, or low on air under water. The last
     * two checks repeat the thresholds used in sense.
     */
    public static boolean isDangerous(LocalPlayer player) {
        return player.isInLava()
                || player.isOnFire()
                || player.getHealth() <= Math.max(4.0F, player.getMaxHealth() * 0.30F)
                || player.isUnderWater() && player.getAirSupply() <= Math.max(40, player.getMaxAirSupply() / 4);
    }

    /**
     * Uses one decimal with Locale.ROOT so the separator is always a dot; 19.5f becomes '19.5' and
     * 20f becomes '20.0'.
     */
    public static String format(float value) {
        return String.format(Locale.ROOT, "%.1f", value);
    }
}
