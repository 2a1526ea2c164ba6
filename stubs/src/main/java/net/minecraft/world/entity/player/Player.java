// Stand-in for Minecraft's player: profile, food, experience and game mode.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.level.Level;

public class Player extends LivingEntity {
    public int experienceLevel;
    private final GameProfile gameProfile;
    private final FoodData foodData = new FoodData();
    private boolean creative;

    public Player(Level level, GameProfile gameProfile) {
        super(level);
        this.gameProfile = gameProfile;
    }

    public GameProfile getGameProfile() {
        return gameProfile;
    }

    public FoodData getFoodData() {
        return foodData;
    }

    public boolean isCreative() {
        // A plain flag here, whereas Minecraft derives this from the player's game mode.
        return creative;
    }

    public void setCreative(boolean creative) {
        this.creative = creative;
    }
}
