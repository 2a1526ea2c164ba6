/*
 * Turns one JSON object into a PortraitReactionRule. The state field is required, and defaults
 * fill in priority, duration, cooldown and the matcher arrays. At least one way to match is
 * required. Malformed input throws JsonParseException, and the loaders catch it per file.
 */
package com.renrevik.nekomusume.client.portrait.data;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.renrevik.nekomusume.common.portrait.PortraitReactionRule;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.GsonHelper;

public final class PortraitReactionRuleJsonParser {
    private PortraitReactionRuleJsonParser() {
    }

    /**
     * Missing or non-string state, or wrongly typed fields, throw from GsonHelper. The rule takes
     * id.toString() as its identifier.
     */
    public static PortraitReactionRule parseRule(ResourceLocation id, JsonElement json) {
        Objects.requireNonNull(id, "id");
        JsonObject object = GsonHelper.convertToJsonObject(json, "portrait reaction rule");
        String state = GsonHelper.getAsString(object, "state");
        int priority = GsonHelper.getAsInt(object, "priority", 0);
        long durationMillis = durationMillis(object);
        long cooldownMillis = GsonHelper.getAsLong(object, "cooldown_millis", 0L);
        List<String> keywords = parseStringArray(object, "keywords");
        List<String> containsAny = parseStringArray(object, "contains_any");
        List<String> containsAll = parseStringArray(object, "contains_all");
        List<String> excludes = parseStringArray(object, "excludes");
        List<String> aiMoods = parseStringArray(object, "ai_moods");
        // The excludes list alone does not count, since a rule needs something that can make it
        // match.
        if (keywords.isEmpty() && containsAny.isEmpty() && containsAll.isEmpty() && aiMoods.isEmpty()) {
            throw new JsonParseException("Portrait reaction rule " + id + " must define keywords, contains_any, contains_all, or ai_moods.");
        }
        return new PortraitReactionRule(
                id.toString(),
                state,
                priority,
                durationMillis,
                cooldownMillis,
                keywords,
                containsAny,
                containsAll,
                excludes,
                aiMoods
        );
    }

    /**
     * duration_millis takes precedence over duration_seconds, is used as given and is not clamped.
     * duration_seconds is raised to at least 1 and scaled, so 0 becomes 1000. With neither field,
     * the duration is 3000.
     */
    private static long durationMillis(JsonObject object) {
        if (object.has("duration_millis")) {
            return GsonHelper.getAsLong(object, "duration_millis");
        }
        if (object.has("duration_seconds")) {
            return Math.max(1L, GsonHelper.getAsLong(object, "duration_seconds")) * 1000L;
        }
        return 3000L;
    }

    /**
     * A missing array gives an empty list. Blank strings are dropped, so an array holding only
     * blanks counts as empty in the matcher check. A non-string element throws.
     */
    private static List<String> parseStringArray(JsonObject object, String name) {
        if (!object.has(name)) {
            return List.of();
        }
        JsonArray array = GsonHelper.getAsJsonArray(object, name);
        List<String> values = new ArrayList<>();
        for (JsonElement element : array) {
            String value = GsonHelper.convertToString(element, name);
            if (!value.isBlank()) {
                values.add(value);
            }
        }
        return values;
    }
}
