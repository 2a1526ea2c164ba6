/*
 * Lets a sensor callback write to and clear the memory bank it was handed, using the same
 * string-id lookup and value coercion as the static facade.
 */
package com.renrevik.nekomusume.client.kubejs;

import com.renrevik.nekomusume.client.status.ClientPlayerStatusMemoryBank;
import com.renrevik.nekomusume.client.status.ClientPlayerStatusMemoryKey;

public final class NekomusumeKubeJSStatusMemory {
    private final ClientPlayerStatusMemoryBank memory;

    NekomusumeKubeJSStatusMemory(ClientPlayerStatusMemoryBank memory) {
        this.memory = memory;
    }

    public void remember(String id, Object value) {
        remember(id, value, 0L);
    }

    /**
     * The key must already be registered. The value is coerced to the key's type and a negative
     * TTL becomes 0 before the bank is written, so the bank never receives a mistyped value.
     */
    public void remember(String id, Object value, long ttlMillis) {
        ClientPlayerStatusMemoryKey<?> key = NekomusumeKubeJS.requireMemoryKey(id);
        rememberKey(key, NekomusumeKubeJS.coerceForKey(key, value), Math.max(0L, ttlMillis));
    }

    public void forget(String id) {
        memory.forget(NekomusumeKubeJS.requireMemoryKey(id));
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    private void rememberKey(ClientPlayerStatusMemoryKey<?> key, Object value, long ttlMillis) {
        memory.remember((ClientPlayerStatusMemoryKey) key, value, ttlMillis);
    }
}
