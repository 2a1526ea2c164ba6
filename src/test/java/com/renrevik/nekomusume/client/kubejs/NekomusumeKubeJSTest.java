/*
 * Tests the script-facing helpers of NekomusumeKubeJS. Plain ids get the nekomusume namespace and
 * the client_status/ prefix. Memory keys are registered by a type name, and values passed to
 * remember are converted to the key's type. Unknown ids and re-registration under another type are
 * refused. Keys live in a registry shared by all tests, so each test uses its own kjs_ ids.
 */
package com.renrevik.nekomusume.client.kubejs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renrevik.nekomusume.client.status.ClientPlayerStatusMemoryBank;
import com.renrevik.nekomusume.client.status.ClientPlayerStatusMemoryKey;
import java.util.Optional;
import net.minecraft.resources.ResourceLocation;
import org.junit.jupiter.api.Test;

class NekomusumeKubeJSTest {
    @Test
    void plainIdsGetThePrefixNamespacedIdsStayAndBlankIdsFail() {
        // Surrounding spaces are trimmed, and the plain id "wet" becomes
        // nekomusume:client_status/wet.
        assertEquals(ResourceLocation.parse("nekomusume:client_status/wet"), NekomusumeKubeJS.parseId(" wet ", "client_status/"));
        // An id that already has a namespace keeps it and gets no prefix.
        assertEquals(ResourceLocation.parse("mymod:wet"), NekomusumeKubeJS.parseId("mymod:wet", "client_status/"));
        assertThrows(IllegalArgumentException.class, () -> NekomusumeKubeJS.parseId("  ", "client_status/"));
        assertThrows(NullPointerException.class, () -> NekomusumeKubeJS.parseId(null, "client_status/"));
        // Type names are trimmed and case-insensitive, so " BOOL " yields Boolean and "number"
        // yields Double; an unknown name such as "char" is refused.
        assertEquals(Boolean.class, NekomusumeKubeJS.registerMemoryKey("kjs_bool", " BOOL ").valueType());
        assertEquals(Double.class, NekomusumeKubeJS.registerMemoryKey("kjs_number", "number").valueType());
        assertThrows(IllegalArgumentException.class, () -> NekomusumeKubeJS.registerMemoryKey("kjs_char", "char"));
    }

    @Test
    void valuesAreCoercedToTheKeyType() {
        NekomusumeKubeJS.registerBooleanMemoryKey("kjs_flag");
        NekomusumeKubeJS.registerIntegerMemoryKey("kjs_int");
        NekomusumeKubeJS.registerLongMemoryKey("kjs_long");
        NekomusumeKubeJS.registerFloatMemoryKey("kjs_float");
        NekomusumeKubeJS.registerStringMemoryKey("mymod:kjs_text");

        // The string "TRUE" becomes true, while the number 1L becomes false.
        assertEquals(true, remembered("kjs_flag", "TRUE"));
        assertEquals(false, remembered("kjs_flag", 1L));
        // 3.9 is truncated to 3 and "42" is parsed, but the string "1.5" throws instead of being
        // truncated.
        assertEquals(3, remembered("kjs_int", 3.9));
        assertEquals(42, remembered("kjs_int", "42"));
        assertThrows(NumberFormatException.class, () -> NekomusumeKubeJS.rememberStatus("kjs_int", "1.5"));
        // 7 widens to 7L, the double 0.5 narrows to 0.5f, and a string key stores 5L as "5".
        assertEquals(7L, remembered("kjs_long", 7));
        assertEquals(0.5f, remembered("kjs_float", 0.5));
        assertEquals("5", remembered("mymod:kjs_text", 5L));
        // Remembering null leaves nothing, so the recall returns null.
        assertNull(remembered("kjs_int", null));

        ClientPlayerStatusMemoryBank bank = new ClientPlayerStatusMemoryBank();
        // The wrapper writes into the bank it was given, under the prefixed id; a key built
        // separately with the same id and Integer type reads back 8.
        new NekomusumeKubeJSStatusMemory(bank).remember("kjs_int", "8");
        ClientPlayerStatusMemoryKey<Integer> key = new ClientPlayerStatusMemoryKey<>(ResourceLocation.parse("nekomusume:client_status/kjs_int"), Integer.class);
        assertEquals(Optional.of(8), bank.recall(key, 0L));
    }

    @Test
    void unknownKeysAndConflictingTypesAreRejected() {
        IllegalArgumentException unknown = assertThrows(IllegalArgumentException.class, () -> NekomusumeKubeJS.rememberStatus("kjs_missing", true));
        // The message names the fully expanded id, not the short form the script used.
        assertTrue(unknown.getMessage().contains("nekomusume:client_status/kjs_missing"), unknown.getMessage());
        assertThrows(IllegalArgumentException.class, () -> NekomusumeKubeJS.recallStatus("kjs_missing"));
        assertThrows(IllegalArgumentException.class, () -> NekomusumeKubeJS.forgetStatus("kjs_missing"));
        // The per-bank wrapper checks ids against the same registry as the static helpers.
        NekomusumeKubeJSStatusMemory memory = new NekomusumeKubeJSStatusMemory(new ClientPlayerStatusMemoryBank());
        assertThrows(IllegalArgumentException.class, () -> memory.remember("kjs_missing", true));
        assertThrows(IllegalArgumentException.class, () -> memory.forget("kjs_missing"));

        NekomusumeKubeJS.registerBooleanMemoryKey("kjs_typed");
        // An id registered as boolean cannot be registered again as a string.
        assertThrows(IllegalArgumentException.class, () -> NekomusumeKubeJS.registerStringMemoryKey("kjs_typed"));
    }

    /**
     * Stores a value and reads it back through the static helpers, returning the converted value.
     */
    private static Object remembered(String id, Object value) {
        NekomusumeKubeJS.rememberStatus(id, value);
        return NekomusumeKubeJS.recallStatus(id);
    }
}
