/*
 * Checks that DefaultMemoryPrivacyFilter redacts coordinates, addresses and names in a record's
 * content, source and world key. It also checks that the filter drops or blanks multiplayer-chat
 * records and filters summaries. Finally, it checks that the four-flag constructor with every flag
 * true returns a record unchanged.
 */
package com.renrevik.nekomusume.common.memory;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;
import org.junit.jupiter.api.Test;

class DefaultMemoryPrivacyFilterTest {
    private static ConversationRecord record(ConversationRecordKind kind, String content) {
        // Both the source and the world key contain an address, so every record also exercises
        // redaction of those fields.
        return new ConversationRecord(1, 2, kind, "ip=10.0.0.1", "local", content, "server: play.example.net:25565", "s", false);
    }

    @Test
    void redactsCoordinatesAddressesNamesAndMultiplayerChatUnlessAllowed() {
        DefaultMemoryPrivacyFilter filter = new DefaultMemoryPrivacyFilter();
        ConversationRecord filtered = filter.filterRecord(record(ConversationRecordKind.PLAYER_MESSAGE,
                "Difficulty: 3, I am at 10, 64, -3.5 with X: 12 y=-7; player: Steve, address=1.2.3.4"));
        // A lone number like "Difficulty: 3" is kept. The coordinate triple becomes a single
        // [redacted], and "key: value" is rewritten as "key=[redacted]".
        assertEquals("Difficulty: 3, I am at [redacted] with X=[redacted] y=[redacted]; player=[redacted], address=[redacted]", filtered.getContent());
        assertEquals("ip=[redacted]", filtered.getSource());
        assertEquals("server=[redacted]", filtered.getWorldKey());
        // A system event mentioning multiplayer_chat is dropped entirely, which gives null.
        assertNull(filter.filterRecord(record(ConversationRecordKind.SYSTEM_EVENT, "multiplayer_chat: hi")));
        // A player message naming it in any case is kept, but its whole content is blanked.
        assertEquals("[redacted]", filter.filterRecord(record(ConversationRecordKind.PLAYER_MESSAGE, "seen in Multiplayer_Chat")).getContent());
        // filterRecords leaves out the records that filterRecord turns into null.
        assertEquals(List.of("ok"), filter.filterRecords(List.of(record(ConversationRecordKind.SYSTEM_EVENT, "multiplayer_chat"),
                record(ConversationRecordKind.COMPANION_MESSAGE, "ok"))).stream().map(ConversationRecord::getContent).toList());
        // Coordinates written without spaces are also redacted in summary facts.
        assertEquals(List.of("home at [redacted]"), filter.filterSummary(new MemorySummary("", "", List.of("home at 1,2,3"),
                List.of(), "", List.of(), List.of(), List.of(), 0)).getStableFacts());

        ConversationRecord open = record(ConversationRecordKind.SYSTEM_EVENT, "multiplayer_chat from player: Steve at 1, 2, 3");
        assertEquals(open, new DefaultMemoryPrivacyFilter(true, true, true, true).filterRecord(open));
    }
}
