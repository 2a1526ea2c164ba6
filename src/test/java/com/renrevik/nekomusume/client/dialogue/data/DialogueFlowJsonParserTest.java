/*
 * Pins the exact messages that parseNode throws for node JSON with a missing field or a field of
 * the wrong JSON type. The node-level message names the id that was passed in.
 */
package com.renrevik.nekomusume.client.dialogue.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.google.gson.JsonParser;
import net.minecraft.resources.ResourceLocation;
import org.junit.jupiter.api.Test;

class DialogueFlowJsonParserTest {
    /**
     * Every case parses under the fixed id mymod:node, which is why that id shows up in the
     * node-level message.
     */
    private static DialogueFlowNode parse(String json) {
        return DialogueFlowJsonParser.parseNode(ResourceLocation.fromNamespaceAndPath("mymod", "node"), JsonParser.parseString(json));
    }

    @Test
    void fieldErrors() {
        // An empty replies array counts as no replies at all, so the node fails as if the field
        // were absent.
        assertEquals("Dialogue flow node mymod:node must define reply, replies, or lines.",
                assertThrows(RuntimeException.class, () -> parse("{\"replies\": []}")).getMessage());
        // A reply object holding only key has neither translate nor text.
        assertEquals("Dialogue reply must define translate or text.",
                assertThrows(RuntimeException.class, () -> parse("{\"reply\": {\"key\": \"a\"}}")).getMessage());
        // A string given where an array is expected is quoted raw, as JSON, in the message.
        assertEquals("Expected replies to be a JsonArray, was \"a\"",
                assertThrows(RuntimeException.class, () -> parse("{\"replies\": \"a\"}")).getMessage());
    }
}
