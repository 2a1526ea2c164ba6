/*
 * Wraps Gson parsing and typed field reads so that missing fields, wrong shapes and values that
 * cannot be converted all surface as JsonParseException naming the field. The key-based readers
 * check the key with required or has before calling the *Element converters. Those converters wrap
 * any runtime failure from Gson's getAs methods, including one caused by a null element.
 */
package com.renrevik.nekomusume.client.ambient.data;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.io.Reader;

/**
 * JSON parsing and field-reading helpers.
 */
public final class ClientJsonCompat {
    private ClientJsonCompat() {
    }

    public static JsonElement fromJson(Reader reader) {
        // The result may be any kind of element; pass it through object() when an object is
        // required.
        return new JsonParser().parse(reader);
    }

    public static JsonObject object(JsonElement json, String name) {
        // name only appears in the error message.
        if (json != null && json.isJsonObject()) {
            return json.getAsJsonObject();
        }
        throw new JsonParseException("Expected " + name + " to be a JSON object.");
    }

    public static JsonArray array(JsonObject object, String key) {
        JsonElement element = required(object, key);
        if (!element.isJsonArray()) {
            throw new JsonParseException("Expected " + key + " to be a JSON array.");
        }
        return element.getAsJsonArray();
    }

    public static String string(JsonObject object, String key) {
        return stringElement(required(object, key), key);
    }

    public static String string(JsonObject object, String key, String fallback) {
        // A key that is present with a JSON null value does not fall back: string() treats it as
        // missing and throws.
        return object.has(key) ? string(object, key) : fallback;
    }

    public static int integer(JsonObject object, String key, int fallback) {
        // Unlike the string fallback, a present JSON null reaches intElement and fails as "not an
        // integer" rather than as a missing field.
        return object.has(key) ? intElement(object.get(key), key) : fallback;
    }

    public static long longValue(JsonObject object, String key, long fallback) {
        return object.has(key) ? longElement(object.get(key), key) : fallback;
    }

    public static boolean bool(JsonObject object, String key) {
        return boolElement(required(object, key), key);
    }

    public static boolean isNumber(JsonElement json) {
        // A string that holds digits, such as "5", is not counted as a number here, even though
        // intElement would accept it.
        return json != null && json.isJsonPrimitive() && json.getAsJsonPrimitive().isNumber();
    }

    public static boolean boolElement(JsonElement json, String name) {
        try {
            // Only non-primitive or null input fails here; a string primitive goes through
            // Boolean.parseBoolean, so "yes" reads as false.
            return json.getAsBoolean();
        } catch (RuntimeException exception) {
            throw new JsonParseException("Expected " + name + " to be a boolean.", exception);
        }
    }

    public static String stringElement(JsonElement json, String name) {
        try {
            // Number and boolean primitives come back as their text, e.g. 5 gives "5".
            return json.getAsString();
        } catch (RuntimeException exception) {
            throw new JsonParseException("Expected " + name + " to be a string.", exception);
        }
    }

    public static int intElement(JsonElement json, String name) {
        try {
            return json.getAsInt();
        } catch (RuntimeException exception) {
            throw new JsonParseException("Expected " + name + " to be an integer.", exception);
        }
    }

    public static long longElement(JsonElement json, String name) {
        try {
            return json.getAsLong();
        } catch (RuntimeException exception) {
            throw new JsonParseException("Expected " + name + " to be a long.", exception);
        }
    }

    public static float floatElement(JsonElement json, String name) {
        try {
            return json.getAsFloat();
        } catch (RuntimeException exception) {
            throw new JsonParseException("Expected " + name + " to be a float.", exception);
        }
    }

    public static double doubleElement(JsonElement json, String name) {
        try {
            return json.getAsDouble();
        } catch (RuntimeException exception) {
            throw new JsonParseException("Expected " + name + " to be a double.", exception);
        }
    }

    private static JsonElement required(JsonObject object, String key) {
        // A key whose value is JSON null counts as missing.
        if (!object.has(key) || object.get(key).isJsonNull()) {
            throw new JsonParseException("Missing required JSON field: " + key);
        }
        return object.get(key);
    }
}
