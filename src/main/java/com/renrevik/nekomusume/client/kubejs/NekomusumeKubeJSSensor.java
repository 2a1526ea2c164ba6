/*
 * Adapts a script callback to ClientPlayerStatusSensor. It holds a fixed id, priority and
 * interval, and on each sense call it wraps the tracker's context and memory bank in fresh
 * script-facing objects before calling the callback.
 */
package com.renrevik.nekomusume.client.kubejs;

import com.renrevik.nekomusume.client.status.ClientPlayerStatusContext;
import com.renrevik.nekomusume.client.status.ClientPlayerStatusMemoryBank;
import com.renrevik.nekomusume.client.status.ClientPlayerStatusSensor;

import java.util.Objects;

import net.minecraft.resources.ResourceLocation;

final class NekomusumeKubeJSSensor implements ClientPlayerStatusSensor {
    private final ResourceLocation id;
    private final int priority;
    private final long intervalMillis;
    private final NekomusumeKubeJSSensorCallback callback;

    NekomusumeKubeJSSensor(
            ResourceLocation id,
            int priority,
            long intervalMillis,
            NekomusumeKubeJSSensorCallback callback
    ) {
        this.id = Objects.requireNonNull(id, "id");
        this.priority = priority;
        // Clamped here as well, so a sensor built directly also never reports a negative interval.
        this.intervalMillis = Math.max(0L, intervalMillis);
        this.callback = Objects.requireNonNull(callback, "callback");
    }

    @Override
    public ResourceLocation id() {
        return id;
    }

    @Override
    public int priority() {
        return priority;
    }

    @Override
    public long intervalMillis() {
        return intervalMillis;
    }

    @Override
    public void sense(ClientPlayerStatusContext context, ClientPlayerStatusMemoryBank memory) {
        callback.sense(
                new NekomusumeKubeJSStatusContext(context),
                new NekomusumeKubeJSStatusMemory(memory)
        );
    }
}
