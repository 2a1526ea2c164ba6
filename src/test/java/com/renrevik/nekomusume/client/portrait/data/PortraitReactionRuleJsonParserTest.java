/*
 * Tests parsing one reaction rule from JSON. Reaction duration comes from duration_seconds or
 * duration_millis, with a default. A rule needs a state and at least one non-blank trigger list.
 * Type errors produce messages that show the offending JSON value.
 */
package com.renrevik.nekomusume.client.portrait.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.google.gson.JsonParser;
import com.renrevik.nekomusume.common.portrait.PortraitReactionRule;
import java.util.List;
import net.minecraft.resources.ResourceLocation;
import org.junit.jupiter.api.Test;

class PortraitReactionRuleJsonParserTest {
    private static PortraitReactionRule parse(String json) {
        return PortraitReactionRuleJsonParser.parseRule(ResourceLocation.fromNamespaceAndPath("mymod", "rule"), JsonParser.parseString(json));
    }

    private static String error(String json) {
        return assertThrows(RuntimeException.class, () -> parse(json)).getMessage();
    }

    @Test
    void durationRules() {
        // No duration gives 3000 ms, 0 seconds gives 1000 ms, and 2 seconds gives 2000 ms; when
        // both fields are given, duration_millis wins (9 seconds plus 1500 ms gives 1500).
        assertEquals(List.of(3000L, 1000L, 2000L, 1500L), List.of("", ",\"duration_seconds\":0", ",\"duration_seconds\":2",
                ",\"duration_seconds\":9,\"duration_millis\":1500").stream()
                .map(extra -> parse("{\"state\": \"bow\", \"contains_all\": [\"x\"]" + extra + "}").getDurationMillis()).toList());
    }

    @Test
    void fieldErrors() {
        assertEquals("Missing state, expected to find a string", error("{\"keywords\": [\"hi\"]}"));
        // Blank and whitespace-only keywords do not count as triggers, and "excludes" alone does
        // not make a rule valid.
        assertEquals("Portrait reaction rule mymod:rule must define keywords, contains_any, contains_all, or ai_moods.",
                error("{\"state\": \"bow\", \"keywords\": [\"\", \" \"], \"excludes\": [\"x\"]}"));
        // Each keyword must be a string; a nested array is refused and shown in the message.
        assertEquals("Expected keywords to be a string, was an array ([])", error("{\"state\": \"bow\", \"keywords\": [[]]}"));
        assertEquals("Expected ai_moods to be a JsonArray, was \"happy\"", error("{\"state\": \"bow\", \"ai_moods\": \"happy\"}"));
    }
}
