package com.renrevik.nekomusume.client.ambient.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.google.gson.JsonParser;
import com.renrevik.nekomusume.client.status.ClientPlayerStatusMemoryKeys;
import java.util.List;
import net.minecraft.resources.ResourceLocation;
import org.junit.jupiter.api.Test;

class AmbientSpeechRuleJsonParserTest {
    private static final ResourceLocation ID = ResourceLocation.fromNamespaceAndPath("nekomusume", "test");

    private static String error(String json) {
        return assertThrows(RuntimeException.class, () -> AmbientSpeechRuleJsonParser.parseRule(ID, JsonParser.parseString(json))).getMessage();
    }

    private static String conditionError(String condition) {
        return error("{\"condition\": " + condition + ", \"lines\": [\"a\"]}");
    }

    @Test
    void conditionsBuildTheirTreeWithValuesOfTheKeyType() {
        AmbientSpeechRuleCondition condition = AmbientSpeechRuleJsonParser.parseCondition(JsonParser.parseString("""
                {"type": "any_of", "terms": [
                  {"memory": "client_status/low_health", "value": true},
                  {"type": "inverted", "term": {"memory": "nekomusume:client_status/position_y", "range": {"max": 40}}},
                  {"memory": "client_status/position_x", "values": [1, 2.0], "present": true},
                  {"memory": "client_status/position_z", "range": 5}]}""").getAsJsonObject());

        List<AmbientSpeechRuleCondition> terms = assertInstanceOf(AmbientSpeechAnyOfCondition.class, condition).terms();
        assertEquals(new AmbientSpeechMemoryCondition(ClientPlayerStatusMemoryKeys.LOW_HEALTH, null, true, List.of(), null), terms.get(0));
        assertEquals(new AmbientSpeechInvertedCondition(new AmbientSpeechMemoryCondition(
                ClientPlayerStatusMemoryKeys.POSITION_Y, null, null, List.of(), new AmbientSpeechNumberRange(null, 40.0))), terms.get(1));
        assertEquals(new AmbientSpeechMemoryCondition(ClientPlayerStatusMemoryKeys.POSITION_X, true, null, List.of(1, 2), null), terms.get(2));
        assertEquals(new AmbientSpeechNumberRange(5.0, 5.0), ((AmbientSpeechMemoryCondition) terms.get(3)).range());
    }

    @Test
    void fieldErrors() {
        String night = "{\"condition\": {\"memory\": \"client_status/night\", \"value\": true}";
        assertEquals("Missing lines, expected to find a JsonArray", error(night + "}"));
        assertEquals("Ambient speech rule nekomusume:test must define at least one line.", error(night + ", \"lines\": []}"));
        assertEquals("Unknown client status memory key: nekomusume:night", conditionError("{\"memory\": \"night\", \"value\": true}"));
        assertEquals("Unknown ambient speech condition type: nekomusume:none_of", conditionError("{\"type\": \"none_of\"}"));
        assertEquals("Memory key nekomusume:client_status/night is not numeric and cannot use range.",
                conditionError("{\"memory\": \"client_status/night\", \"range\": 1}"));
        assertEquals("Memory condition for nekomusume:client_status/night must define present, value, values, or range.",
                conditionError("{\"memory\": \"client_status/night\"}"));
    }
}
