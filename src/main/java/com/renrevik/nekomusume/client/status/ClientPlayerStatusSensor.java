/*
 * Contract for a periodic reading: an identity, a run priority, the minimum gap between runs, and
 * a sense step that writes into shared memory.
 */
package com.renrevik.nekomusume.client.status;

import net.minecraft.resources.ResourceLocation;

public interface ClientPlayerStatusSensor {

    ResourceLocation id();

    int priority();

    long intervalMillis();

    void sense(ClientPlayerStatusContext context, ClientPlayerStatusMemoryBank memory);
}
