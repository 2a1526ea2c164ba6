/*
 * Parses condition and rule JSON with AmbientSpeechRuleJsonParser and checks the results two ways.
 * Conditions are matched against the shared ClientPlayerStatusTracker memory, and bad rules must
 * throw with an exact message. The memory is static, so the condition test sets or forgets every
 * key it reads before matching.
 */
package com.renrevik.nekomusume.client.ambient.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.google.gson.JsonParser;
import com.renrevik.nekomusume.client.ambient.AmbientSpeechContext;
import com.renrevik.nekomusume.client.status.ClientPlayerStatusMemoryKeys;
import com.renrevik.nekomusume.client.status.ClientPlayerStatusTracker;
import net.minecraft.resources.ResourceLocation;
import org.junit.jupiter.api.Test;

class AmbientSpeechRuleJsonParserTest {
    private static final ResourceLocation ID = ResourceLocation.fromNamespaceAndPath("nekomusume", "test");

    /**
     * Evaluates the parsed condition in a context for the current time, against whatever the
     * tracker remembers at that moment.
     */
    private static boolean matches(String json) {
        return AmbientSpeechRuleJsonParser.parseCondition(JsonParser.parseString(json).getAsJsonObject())
                .matches(AmbientSpeechContext.from(System.currentTimeMillis()));
    }

    @Test
    void conditionsOverStatusMemory() {
        // Y is 5 and the world key is set. Riding is forgotten so that it is absent, however
        // earlier tests left it.
        ClientPlayerStatusTracker.remember(ClientPlayerStatusMemoryKeys.POSITION_Y, 5, 0L);
        ClientPlayerStatusTracker.remember(ClientPlayerStatusMemoryKeys.WORLD_KEY, "client:minecraft:overworld", 0L);
        ClientPlayerStatusTracker.forget(ClientPlayerStatusMemoryKeys.RIDING);
        String y = "{\"memory\": \"client_status/position_y\", ";
        // range: inclusive bounds, an open side, a bare number is exact.
        assertEquals(true, matches(y + "\"range\": {\"min\": 2, \"max\": 5}}"));
        // 5 is below 5.1; with no max, only the min can reject.
        assertEquals(false, matches(y + "\"range\": {\"min\": 5.1}}"));
        assertEquals(false, matches(y + "\"range\": 4}"));
        // values / value: any listed value, parsed to the key's type.
        assertEquals(true, matches(y + "\"values\": [1, 5]}"));
        assertEquals(false, matches(y + "\"values\": [1, 6]}"));
        // The memory id may carry the nekomusume namespace explicitly; the y key above gets the
        // same namespace without it.
        assertEquals(true, matches("{\"memory\": \"nekomusume:client_status/world_key\", \"value\": \"client:minecraft:overworld\"}"));
        // present decides before value; an absent memory fails value checks.
        assertEquals(true, matches(y + "\"present\": true, \"value\": 9}"));
        assertEquals(true, matches("{\"memory\": \"client_status/riding\", \"present\": false}"));
        // Absent riding has no value, so even value false fails; the inverted wrapper below turns
        // that same failure into a match.
        assertEquals(false, matches("{\"memory\": \"client_status/riding\", \"value\": false}"));
        assertEquals(true, matches("{\"type\": \"inverted\", \"term\": {\"memory\": \"client_status/riding\", \"value\": false}}"));
        // all_of needs every term, any_of one; empty lists: all_of true, any_of false.
        String yes = y + "\"value\": 5}";
        String no = y + "\"value\": 6}";
        assertEquals(false, matches("{\"type\": \"all_of\", \"terms\": [" + yes + ", " + no + "]}"));
        assertEquals(true, matches("{\"type\": \"any_of\", \"terms\": [" + no + ", " + yes + "]}"));
        assertEquals(false, matches("{\"type\": \"any_of\", \"terms\": [" + no + "]}"));
        assertEquals(true, matches("{\"type\": \"all_of\", \"terms\": []}"));
        assertEquals(false, matches("{\"type\": \"any_of\", \"terms\": []}"));
    }

    /**
     * parseRule must throw; its message is returned for exact comparison.
     */
    private static String error(String json) {
        return assertThrows(RuntimeException.class, () -> AmbientSpeechRuleJsonParser.parseRule(ID, JsonParser.parseString(json))).getMessage();
    }

    private static String conditionError(String condition) {
        return error("{\"condition\": " + condition + ", \"lines\": [\"a\"]}");
    }

    @Test
    void fieldErrors() {
        String night = "{\"condition\": {\"memory\": \"client_status/night\", \"value\": true}";
        // A missing lines field fails in the JSON reading step with its own wording. An empty
        // array gets the parser's message naming the rule id.
        assertEquals("Missing lines, expected to find a JsonArray", error(night + "}"));
        assertEquals("Ambient speech rule nekomusume:test must define at least one line.", error(night + ", \"lines\": []}"));
        // The bare id "night" becomes nekomusume:night, which is not a status key; the keys live
        // under client_status/.
        assertEquals("Unknown client status memory key: nekomusume:night", conditionError("{\"memory\": \"night\", \"value\": true}"));
        assertEquals("Unknown ambient speech condition type: nekomusume:none_of", conditionError("{\"type\": \"none_of\"}"));
        // night is compared with true elsewhere, so it is not numeric and range is refused.
        assertEquals("Memory key nekomusume:client_status/night is not numeric and cannot use range.",
                conditionError("{\"memory\": \"client_status/night\", \"range\": 1}"));
        assertEquals("Memory condition for nekomusume:client_status/night must define present, value, values, or range.",
                conditionError("{\"memory\": \"client_status/night\"}"));
    }
}
