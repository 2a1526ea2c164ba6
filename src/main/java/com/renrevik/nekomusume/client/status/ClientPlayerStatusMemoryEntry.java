package com.renrevik.nekomusume.client.status;

/**
 * A stored value paired with the absolute millisecond time after which it expires.
 */
public record ClientPlayerStatusMemoryEntry(Object value, long expiresAtMillis) {
}
