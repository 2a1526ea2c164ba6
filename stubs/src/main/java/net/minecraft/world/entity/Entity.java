// Stand-in for Minecraft's entity: position and the environment flags the launcher sets.
package net.minecraft.world.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

public class Entity {
    private double x;
    private double y;
    private double z;
    private int airSupply = 300;
    private boolean onFire;
    private boolean inLava;
    private boolean inWater;
    private boolean underWater;
    private boolean passenger;

    /**
     * The level argument is ignored and not kept, unlike Minecraft, where an entity holds its
     * level.
     */
    protected Entity(Level level) {
    }

    public BlockPos blockPosition() {
        return BlockPos.containing(x, y, z);
    }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public int getAirSupply() {
        return airSupply;
    }

    public void setAirSupply(int airSupply) {
        this.airSupply = airSupply;
    }

    public int getMaxAirSupply() {
        return 300;
    }

    public boolean isOnFire() {
        return onFire;
    }

    public void setOnFire(boolean onFire) {
        this.onFire = onFire;
    }

    public boolean isInLava() {
        return inLava;
    }

    public void setInLava(boolean inLava) {
        this.inLava = inLava;
    }

    /**
     * Here this is true when either flag was set by the launcher. Minecraft instead works out
     * water contact from the fluid around the entity as it ticks.
     */
    public boolean isInWater() {
        return inWater || underWater;
    }

    public void setInWater(boolean inWater) {
        this.inWater = inWater;
    }

    public boolean isUnderWater() {
        return underWater;
    }

    public void setUnderWater(boolean underWater) {
        this.underWater = underWater;
    }

    public boolean isPassenger() {
        return passenger;
    }

    public void setPassenger(boolean passenger) {
        this.passenger = passenger;
    }
}
