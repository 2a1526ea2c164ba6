/*
 * Key-value store of sensor readings with optional expiry. Writes stamp an absolute deadline from
 * the system clock, while reads and sweeps compare against a time the caller supplies.
 */
package com.renrevik.nekomusume.client.status;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

public final class ClientPlayerStatusMemoryBank {

    private final Map<ClientPlayerStatusMemoryKey<?>, ClientPlayerStatusMemoryEntry> entries = new HashMap<>();

    public <T> void remember(ClientPlayerStatusMemoryKey<T> key, T value) {
        remember(key, value, 0L);
    }

    public <T> void remember(ClientPlayerStatusMemoryKey<T> key, T value, long ttlMillis) {
        // A null value deletes the key instead of storing null, so recall never holds a null.
        if (value == null) {
            this.forget(key);
            return;
        }
        // A ttl of zero or less means the entry never expires; ttl 500 with the clock at 1000
        // gives a deadline of 1500.
        long expiresAtMillis = ttlMillis <= 0L ? Long.MAX_VALUE : System.currentTimeMillis() + ttlMillis;
        this.entries.put(key, new ClientPlayerStatusMemoryEntry(value, expiresAtMillis));
    }

    public <T> Optional<T> recall(ClientPlayerStatusMemoryKey<T> key, long nowMillis) {
        ClientPlayerStatusMemoryEntry entry = this.entries.get(key);
        if (entry == null) {
            return Optional.empty();
        }
        // The comparison is strict, so an entry is still returned when now equals its deadline;
        // stale entries are dropped lazily here.
        if (entry.expiresAtMillis() < nowMillis) {
            this.entries.remove(key);
            return Optional.empty();
        }
        return Optional.of(key.cast(entry.value()));
    }

    public void forget(ClientPlayerStatusMemoryKey<?> key) {
        this.entries.remove(key);
    }

    public void forgetExpired(long nowMillis) {
        // Uses the same boundary as recall and clears every stale entry in one pass.
        this.entries.entrySet().removeIf(entry -> entry.getValue().expiresAtMillis() < nowMillis);
    }
}
