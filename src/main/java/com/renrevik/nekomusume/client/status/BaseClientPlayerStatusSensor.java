/*
 * Base for sensors whose id, priority and run interval are fixed when the sensor is built;
 * subclasses supply only sense.
 */
package com.renrevik.nekomusume.client.status;

import com.renrevik.nekomusume.client.NekomusumeClientResourceLocations;

import net.minecraft.resources.ResourceLocation;

public abstract class BaseClientPlayerStatusSensor implements ClientPlayerStatusSensor {

    private final ResourceLocation id;
    private final int priority;
    private final long intervalMillis;

    public BaseClientPlayerStatusSensor(String path, int priority, long intervalMillis) {
        // The id is the given path placed under "client_status/". The tracker replaces and
        // schedules sensors by this id.
        this.id = NekomusumeClientResourceLocations.location("client_status/" + path);
        this.priority = priority;
        this.intervalMillis = intervalMillis;
    }

    @Override
    public ResourceLocation id() {
        return this.id;
    }

    @Override
    public int priority() {
        return this.priority;
    }

    @Override
    public long intervalMillis() {
        return this.intervalMillis;
    }
}
