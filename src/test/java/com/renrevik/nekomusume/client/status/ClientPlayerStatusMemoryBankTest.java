/*
 * Tests expiry in ClientPlayerStatusMemoryBank. An entry is recalled up to and including its
 * expiry moment and is dropped once recalled after it. A zero ttl is stored without expiry,
 * forgetExpired removes only entries that are past due, and remembering null removes the key.
 */
package com.renrevik.nekomusume.client.status;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Optional;
import org.junit.jupiter.api.Test;

class ClientPlayerStatusMemoryBankTest {
    @Test
    void entriesExpireAfterTheirTtlAndNullOrZeroTtlBehave() {
        ClientPlayerStatusMemoryBank memory = new ClientPlayerStatusMemoryBank();
        // The storage time of X lies between before and after, so its expiry lies between before
        // plus 5000 and after plus 5000.
        long before = System.currentTimeMillis();
        memory.remember(ClientPlayerStatusMemoryKeys.POSITION_X, 7, 5_000L);
        long after = System.currentTimeMillis();
        // A ttl of 0 means no expiry, as the recall at Long.MAX_VALUE shows.
        memory.remember(ClientPlayerStatusMemoryKeys.POSITION_Y, 8, 0L);
        memory.remember(ClientPlayerStatusMemoryKeys.POSITION_Z, 9, 5_000L);
        // Still there at the expiry millisecond, gone after it.
        assertEquals(Optional.of(7), memory.recall(ClientPlayerStatusMemoryKeys.POSITION_X, before + 5_000L));
        // after plus 5001 is past any possible expiry of X.
        assertEquals(Optional.empty(), memory.recall(ClientPlayerStatusMemoryKeys.POSITION_X, after + 5_001L));
        // An expired recall drops the entry.
        assertEquals(Optional.empty(), memory.recall(ClientPlayerStatusMemoryKeys.POSITION_X, before));
        // No ttl never expires.
        assertEquals(Optional.of(8), memory.recall(ClientPlayerStatusMemoryKeys.POSITION_Y, Long.MAX_VALUE));
        // Sweeping at Long.MAX_VALUE drops every entry with a ttl, including Z, but keeps Y.
        memory.forgetExpired(Long.MAX_VALUE);
        // Recalling Z at an earlier time still finds nothing, so the sweep removed it and did not
        // just hide it.
        assertEquals(Optional.empty(), memory.recall(ClientPlayerStatusMemoryKeys.POSITION_Z, before));
        assertEquals(Optional.of(8), memory.recall(ClientPlayerStatusMemoryKeys.POSITION_Y, before));
        // A null value forgets.
        memory.remember(ClientPlayerStatusMemoryKeys.POSITION_Y, null);
        // Y had no expiry, so its absence here comes only from remembering null.
        assertEquals(Optional.empty(), memory.recall(ClientPlayerStatusMemoryKeys.POSITION_Y, before));
    }
}
