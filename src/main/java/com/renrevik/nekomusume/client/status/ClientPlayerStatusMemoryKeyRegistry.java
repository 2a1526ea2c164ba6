/*
 * Global table from id to memory key, held in a concurrent map. Keys arrive through register, and
 * the built-in ones come from the static fields of ClientPlayerStatusMemoryKeys. Lookups first
 * load that class so its keys are present.
 */
package com.renrevik.nekomusume.client.status;

import java.util.Collection;
import java.util.Comparator;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceLocation;

public final class ClientPlayerStatusMemoryKeyRegistry {

    public static final Map<ResourceLocation, ClientPlayerStatusMemoryKey<?>> KEYS = new ConcurrentHashMap<>();

    /**
     * Always returns the new key object, even when an equal-typed key already held the id and the
     * registry keeps that first one.
     */
    public static <T> ClientPlayerStatusMemoryKey<T> register(ResourceLocation id, Class<T> valueType) {
        ClientPlayerStatusMemoryKey<T> key = new ClientPlayerStatusMemoryKey<>(id, valueType);
        register(key);
        return key;
    }

    public static void register(ClientPlayerStatusMemoryKey<?> key) {
        Objects.requireNonNull(key, "key");
        // putIfAbsent keeps the first key for an id; registering the same id again with the same
        // value type is ignored, and a different type throws.
        ClientPlayerStatusMemoryKey<?> existing = KEYS.putIfAbsent(key.id(), key);
        if (existing != null && !existing.valueType().equals(key.valueType())) {
            throw new IllegalArgumentException("Client status memory key " + key.id()
                    + " already uses " + existing.valueType().getName() + ", not " + key.valueType().getName());
        }
    }

    public static Optional<ClientPlayerStatusMemoryKey<?>> find(ResourceLocation id) {
        // Calling the empty bootstrap forces ClientPlayerStatusMemoryKeys to initialize, which
        // registers its default keys.
        ClientPlayerStatusMemoryKeys.bootstrap();
        return Optional.ofNullable(KEYS.get(Objects.requireNonNull(id, "id")));
    }

    public static Collection<ClientPlayerStatusMemoryKey<?>> keys() {
        ClientPlayerStatusMemoryKeys.bootstrap();
        // Returns a new list sorted by id text, so the order does not depend on hash order.
        return KEYS.values()
                .stream()
                .sorted(Comparator.comparing(key -> key.id().toString()))
                .toList();
    }
}
