// Stand-in for Minecraft's JSON member getters, with the host's error messages.
package net.minecraft.util;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSyntaxException;
import com.google.gson.stream.JsonReader;
import java.io.IOException;
import java.io.Reader;

public final class GsonHelper {
    private GsonHelper() {
    }

    public static boolean isNumberValue(JsonElement json) {
        return json.isJsonPrimitive() && json.getAsJsonPrimitive().isNumber();
    }

    public static String convertToString(JsonElement json, String memberName) {
        if (json.isJsonPrimitive()) {
            return json.getAsString();
        }
        throw wrongType(memberName, "string", json);
    }

    public static String getAsString(JsonObject json, String memberName) {
        return convertToString(member(json, memberName, "string"), memberName);
    }

    public static String getAsString(JsonObject json, String memberName, String fallback) {
        return json.has(memberName) ? convertToString(json.get(memberName), memberName) : fallback;
    }

    public static boolean convertToBoolean(JsonElement json, String memberName) {
        if (json.isJsonPrimitive()) {
            return json.getAsBoolean();
        }
        throw wrongType(memberName, "Boolean", json);
    }

    public static boolean getAsBoolean(JsonObject json, String memberName) {
        return convertToBoolean(member(json, memberName, "Boolean"), memberName);
    }

    public static boolean getAsBoolean(JsonObject json, String memberName, boolean fallback) {
        return json.has(memberName) ? convertToBoolean(json.get(memberName), memberName) : fallback;
    }

    public static double convertToDouble(JsonElement json, String memberName) {
        return number(json, memberName, "Double").getAsDouble();
    }

    public static float convertToFloat(JsonElement json, String memberName) {
        return number(json, memberName, "Float").getAsFloat();
    }

    public static float getAsFloat(JsonObject json, String memberName, float fallback) {
        return json.has(memberName) ? convertToFloat(json.get(memberName), memberName) : fallback;
    }

    public static long convertToLong(JsonElement json, String memberName) {
        return number(json, memberName, "Long").getAsLong();
    }

    public static long getAsLong(JsonObject json, String memberName) {
        return convertToLong(member(json, memberName, "Long"), memberName);
    }

    public static long getAsLong(JsonObject json, String memberName, long fallback) {
        return json.has(memberName) ? convertToLong(json.get(memberName), memberName) : fallback;
    }

    public static int convertToInt(JsonElement json, String memberName) {
        return number(json, memberName, "Int").getAsInt();
    }

    public static int getAsInt(JsonObject json, String memberName) {
        return convertToInt(member(json, memberName, "Int"), memberName);
    }

    public static int getAsInt(JsonObject json, String memberName, int fallback) {
        return json.has(memberName) ? convertToInt(json.get(memberName), memberName) : fallback;
    }

    public static JsonObject convertToJsonObject(JsonElement json, String memberName) {
        if (json.isJsonObject()) {
            return json.getAsJsonObject();
        }
        throw wrongType(memberName, "JsonObject", json);
    }

    public static JsonObject getAsJsonObject(JsonObject json, String memberName) {
        return convertToJsonObject(member(json, memberName, "JsonObject"), memberName);
    }

    private static JsonArray convertToJsonArray(JsonElement json, String memberName) {
        if (json.isJsonArray()) {
            return json.getAsJsonArray();
        }
        throw wrongType(memberName, "JsonArray", json);
    }

    public static JsonArray getAsJsonArray(JsonObject json, String memberName) {
        return convertToJsonArray(member(json, memberName, "JsonArray"), memberName);
    }

    /**
     * Reads one strict JSON value; malformed input and empty input throw JsonParseException.
     */
    public static <T> T fromJson(Gson gson, Reader reader, Class<T> type) {
        T value;
        try {
            value = gson.getAdapter(type).read(new JsonReader(reader));
        } catch (IOException exception) {
            throw new JsonParseException(exception);
        }
        if (value == null) {
            throw new JsonParseException("JSON data was null or empty");
        }
        return value;
    }

    /**
     * Describes a value for error messages, e.g. "an array ([1,2,3])" or "a number (5)".
     */
    private static String getType(JsonElement json) {
        String text = abbreviateMiddle(String.valueOf(json));
        if (json == null) {
            return "null (missing)";
        }
        if (json.isJsonNull()) {
            return "NULL";
        }
        if (json.isJsonArray()) {
            return "an array (" + text + ")";
        }
        if (json.isJsonObject()) {
            return "an object (" + text + ")";
        }
        JsonPrimitive primitive = json.getAsJsonPrimitive();
        if (primitive.isNumber()) {
            return "a number (" + text + ")";
        }
        if (primitive.isBoolean()) {
            return "a boolean (" + text + ")";
        }
        return text;
    }

    private static JsonElement member(JsonObject json, String memberName, String type) {
        if (json.has(memberName)) {
            return json.get(memberName);
        }
        throw new JsonSyntaxException("Missing " + memberName + ", expected to find a " + type);
    }

    private static JsonPrimitive number(JsonElement json, String memberName, String type) {
        if (json.isJsonPrimitive() && json.getAsJsonPrimitive().isNumber()) {
            return json.getAsJsonPrimitive();
        }
        throw wrongType(memberName, type, json);
    }

    private static JsonSyntaxException wrongType(String memberName, String type, JsonElement json) {
        return new JsonSyntaxException("Expected " + memberName + " to be a " + type + ", was " + getType(json));
    }

    // Keeps at most 10 characters: the first 4, "...", and the last 3.
    private static String abbreviateMiddle(String text) {
        if (text.length() <= 10) {
            return text;
        }
        return text.substring(0, 4) + "..." + text.substring(text.length() - 3);
    }
}
