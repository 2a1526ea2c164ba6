package com.renrevik.nekomusume.client.status;

import java.util.Objects;

import net.minecraft.resources.ResourceLocation;

/**
 * Keys with the same id and value type are equal, so a key rebuilt for a registered id finds the
 * same memory entry.
 */
public record ClientPlayerStatusMemoryKey<T>(
        ResourceLocation id,
        Class<T> valueType
) {
    public ClientPlayerStatusMemoryKey {
        Objects.requireNonNull(id, "id");
        Objects.requireNonNull(valueType, "valueType");
    }

    /**
     * A value of another type throws ClassCastException.
     */
    public T cast(Object value) {
        return this.valueType.cast(value);
    }
}
