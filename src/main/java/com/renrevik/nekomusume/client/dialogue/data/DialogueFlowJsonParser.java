/*
 * Turns one JSON element into a DialogueFlowNode made of an optional parent id, an optional player
 * choice line, a non-empty reply list and an optional mood. The choice and the replies each accept
 * several alternative key names. Each reply is either a bare string, taken as a translation key,
 * or an object with translate or text. Malformed input throws JsonParseException, which the loader
 * records as an error.
 */
package com.renrevik.nekomusume.client.dialogue.data;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.renrevik.nekomusume.client.NekomusumeClientResourceLocations;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.GsonHelper;

public final class DialogueFlowJsonParser {
    private DialogueFlowJsonParser() {
    }

    public static DialogueFlowNode parseNode(ResourceLocation id, JsonElement json) {
        Objects.requireNonNull(id, "id");
        JsonObject object = GsonHelper.convertToJsonObject(json, "dialogue flow node");
        // A missing or blank parent gives a null parent, so "parent": "" marks a root node.
        ResourceLocation parent = object.has("parent") && !GsonHelper.getAsString(object, "parent").isBlank()
                ? parseResourceLocation(GsonHelper.getAsString(object, "parent"))
                : null;
        // This check throws a JsonParseException that names the node before the node constructor's
        // own IllegalArgumentException could.
        List<Component> replies = parseReplies(replyElements(object));
        if (replies.isEmpty()) {
            throw new JsonParseException("Dialogue flow node " + id + " must define reply, replies, or lines.");
        }

        return new DialogueFlowNode(
                id,
                parent,
                parseOptionalChoice(object),
                replies,
                GsonHelper.getAsString(object, "mood", "")
        );
    }

    /**
     * Only the first key present is used, in the order choice, prompt, player_line; with none, the
     * choice is null.
     */
    private static Component parseOptionalChoice(JsonObject object) {
        if (object.has("choice")) {
            return parseReply(object.get("choice"));
        }
        if (object.has("prompt")) {
            return parseReply(object.get("prompt"));
        }
        if (object.has("player_line")) {
            return parseReply(object.get("player_line"));
        }
        return null;
    }

    /**
     * Precedence is replies, then lines, then reply; a single reply is wrapped in a one-element
     * array, and with none the empty array is rejected by parseNode.
     */
    private static JsonArray replyElements(JsonObject object) {
        if (object.has("replies")) {
            return GsonHelper.getAsJsonArray(object, "replies");
        }
        if (object.has("lines")) {
            return GsonHelper.getAsJsonArray(object, "lines");
        }
        if (object.has("reply")) {
            JsonArray array = new JsonArray();
            array.add(object.get("reply"));
            return array;
        }
        return new JsonArray();
    }

    public static List<Component> parseReplies(JsonArray array) {
        List<Component> replies = new ArrayList<>();
        for (JsonElement element : array) {
            replies.add(parseReply(element));
        }
        return replies;
    }

    public static Component parseReply(JsonElement element) {
        // A plain string such as "dialogue.hello" becomes a translatable component with that key,
        // not literal text.
        if (element.isJsonPrimitive() && element.getAsJsonPrimitive().isString()) {
            return Component.translatable(element.getAsString());
        }

        JsonObject object = GsonHelper.convertToJsonObject(element, "dialogue reply");
        // translate wins when an object has both keys.
        if (object.has("translate")) {
            return Component.translatable(GsonHelper.getAsString(object, "translate"));
        }
        if (object.has("text")) {
            return Component.literal(GsonHelper.getAsString(object, "text"));
        }
        throw new JsonParseException("Dialogue reply must define translate or text.");
    }

    public static ResourceLocation parseResourceLocation(String value) {
        // A value with a colon, such as minecraft:foo, is parsed as namespace:path; one without,
        // such as greet/hello, goes to NekomusumeClientResourceLocations.location.
        if (value.contains(":")) {
            return ResourceLocation.parse(value);
        }
        return NekomusumeClientResourceLocations.location(value);
    }
}
