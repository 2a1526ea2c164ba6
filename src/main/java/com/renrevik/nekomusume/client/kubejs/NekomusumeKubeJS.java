/*
 * Exposes the client status memory system to KubeJS scripts as static methods that take plain
 * string ids and loosely typed values. Every id goes through parseId, so a bare name lands in the
 * nekomusume namespace under client_status/. Memory calls resolve that id to a key already in
 * ClientPlayerStatusMemoryKeyRegistry, so a key must be registered before it can be remembered,
 * forgotten or recalled. Values are coerced to the key's declared type before they reach
 * ClientPlayerStatusTracker.
 */
package com.renrevik.nekomusume.client.kubejs;

import com.renrevik.nekomusume.client.status.ClientPlayerStatusMemoryKey;
import com.renrevik.nekomusume.client.status.ClientPlayerStatusMemoryKeyRegistry;
import com.renrevik.nekomusume.client.status.ClientPlayerStatusRegistration;
import com.renrevik.nekomusume.client.status.ClientPlayerStatusSensor;
import com.renrevik.nekomusume.client.status.ClientPlayerStatusTracker;

import java.util.List;
import java.util.Locale;
import java.util.Objects;

import net.minecraft.resources.ResourceLocation;

/**
 * KubeJS 与客户端状态记忆系统之间的薄层 facade。
 */
public final class NekomusumeKubeJS {
    public static final String API_VERSION = "1";

    private NekomusumeKubeJS() {
    }

    /**
     * Each typed helper passes a fixed box class, and parseId turns "wet" into
     * nekomusume:client_status/wet.
     */
    public static ClientPlayerStatusMemoryKey<Boolean> registerBooleanMemoryKey(String id) {
        return registerMemoryKey(id, Boolean.class);
    }

    public static ClientPlayerStatusMemoryKey<String> registerStringMemoryKey(String id) {
        return registerMemoryKey(id, String.class);
    }

    public static ClientPlayerStatusMemoryKey<Integer> registerIntegerMemoryKey(String id) {
        return registerMemoryKey(id, Integer.class);
    }

    public static ClientPlayerStatusMemoryKey<Long> registerLongMemoryKey(String id) {
        return registerMemoryKey(id, Long.class);
    }

    public static ClientPlayerStatusMemoryKey<Float> registerFloatMemoryKey(String id) {
        return registerMemoryKey(id, Float.class);
    }

    public static ClientPlayerStatusMemoryKey<Double> registerDoubleMemoryKey(String id) {
        return registerMemoryKey(id, Double.class);
    }

    /**
     * The type is given as text and mapped by valueTypeClass, so the key's type is known only at
     * run time.
     */
    public static ClientPlayerStatusMemoryKey<?> registerMemoryKey(String id, String valueType) {
        return registerMemoryKey(id, valueTypeClass(valueType));
    }

    /**
     * A null callback fails before the id is parsed, and a negative interval is raised to 0, so
     * -500 becomes 0.
     */
    public static ClientPlayerStatusRegistration registerStatusSensor(
            String id,
            int priority,
            long intervalMillis,
            NekomusumeKubeJSSensorCallback callback
    ) {
        Objects.requireNonNull(callback, "callback");
        ResourceLocation sensorId = parseId(id, "client_status/");
        ClientPlayerStatusSensor sensor = new NekomusumeKubeJSSensor(
                sensorId,
                priority,
                Math.max(0L, intervalMillis),
                callback
        );
        return ClientPlayerStatusTracker.register(sensor);
    }

    /**
     * The id is parsed the same way as at registration, so a bare name unregisters the sensor
     * registered under that name.
     */
    public static boolean unregisterStatusSensor(String id) {
        return ClientPlayerStatusTracker.unregister(parseId(id, "client_status/"));
    }

    /**
     * Returns full ids such as nekomusume:client_status/wet; Stream.toList makes the returned list
     * unmodifiable.
     */
    public static List<String> registeredStatusSensors() {
        return ClientPlayerStatusTracker.sensors()
                .stream()
                .map(sensor -> sensor.id().toString())
                .toList();
    }

    public static List<String> registeredMemoryKeys() {
        return ClientPlayerStatusMemoryKeyRegistry.keys()
                .stream()
                .map(key -> key.id().toString())
                .toList();
    }

    public static void rememberStatus(String id, Object value) {
        rememberStatus(id, value, 0L);
    }

    /**
     * Throws IllegalArgumentException when the id names no registered key, before any value
     * coercion.
     */
    public static void rememberStatus(String id, Object value, long ttlMillis) {
        ClientPlayerStatusMemoryKey<?> key = requireMemoryKey(id);
        remember(key, value, ttlMillis);
    }

    public static void forgetStatus(String id) {
        ClientPlayerStatusTracker.forget(requireMemoryKey(id));
    }

    /**
     * Reads the value as of the current wall-clock time and gives the script null when the result
     * is empty.
     */
    @SuppressWarnings("unchecked")
    public static Object recallStatus(String id) {
        ClientPlayerStatusMemoryKey<?> key = requireMemoryKey(id);
        return ClientPlayerStatusTracker.recall(raw(key), System.currentTimeMillis()).orElse(null);
    }

    /**
     * Trims the id and rejects blank text. Text with a colon is taken as a full namespace:path
     * with no prefix added, so "other:x" stays as it is.
     */
    static ResourceLocation parseId(String id, String defaultPathPrefix) {
        String value = Objects.requireNonNull(id, "id").trim();
        if (value.isEmpty()) {
            throw new IllegalArgumentException("Nekomusume KubeJS id must not be blank.");
        }
        if (value.contains(":")) {
            return ResourceLocation.parse(value);
        }
        return ResourceLocation.fromNamespaceAndPath("nekomusume", defaultPathPrefix + value);
    }

    /**
     * Shared with NekomusumeKubeJSStatusMemory; the error message shows the parsed id, not the raw
     * script text.
     */
    static ClientPlayerStatusMemoryKey<?> requireMemoryKey(String id) {
        ResourceLocation memoryId = parseId(id, "client_status/");
        return ClientPlayerStatusMemoryKeyRegistry.find(memoryId)
                .orElseThrow(() -> new IllegalArgumentException("Unknown Nekomusume client status memory key: " + memoryId));
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    static void rememberUnchecked(ClientPlayerStatusMemoryKey<?> key, Object value, long ttlMillis) {
        remember(key, value, ttlMillis);
    }

    /**
     * Lets values written into a sensor's memory bank follow the same coercion rules as
     * rememberStatus.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    static Object coerceForKey(ClientPlayerStatusMemoryKey<?> key, Object value) {
        return coerceValue(key, value);
    }

    private static <T> ClientPlayerStatusMemoryKey<T> registerMemoryKey(String id, Class<T> valueType) {
        return ClientPlayerStatusMemoryKeyRegistry.register(parseId(id, "client_status/"), valueType);
    }

    /**
     * Matching ignores case and surrounding spaces, so " Bool " gives Boolean and "number" gives
     * Double; a name such as "short" is rejected.
     */
    private static Class<?> valueTypeClass(String valueType) {
        return switch (Objects.requireNonNull(valueType, "valueType").trim().toLowerCase(Locale.ROOT)) {
            case "boolean", "bool" -> Boolean.class;
            case "string", "str" -> String.class;
            case "integer", "int" -> Integer.class;
            case "long" -> Long.class;
            case "float" -> Float.class;
            case "double", "number" -> Double.class;
            default -> throw new IllegalArgumentException("Unsupported Nekomusume client status memory value type: " + valueType);
        };
    }

    /**
     * The raw key lets an Object value be passed in, and coerceValue is what makes that value
     * match the key's type.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    private static void remember(ClientPlayerStatusMemoryKey<?> key, Object value, long ttlMillis) {
        ClientPlayerStatusMemoryKey rawKey = raw(key);
        ClientPlayerStatusTracker.remember(rawKey, coerceValue(key, value), Math.max(0L, ttlMillis));
    }

    @SuppressWarnings("unchecked")
    private static ClientPlayerStatusMemoryKey raw(ClientPlayerStatusMemoryKey<?> key) {
        return (ClientPlayerStatusMemoryKey) key;
    }

    /**
     * Returns null unchanged, and returns a value that already has the key's type as it is.
     * Otherwise it converts by target type: for an Integer key, 3.7 becomes 3, "42" becomes 42,
     * and "abc" throws NumberFormatException.
     */
    private static Object coerceValue(ClientPlayerStatusMemoryKey<?> key, Object value) {
        if (value == null) {
            return null;
        }
        Class<?> valueType = key.valueType();
        if (valueType.isInstance(value)) {
            return value;
        }
        if (valueType.equals(String.class)) {
            return String.valueOf(value);
        }
        // Any non-Boolean input goes through Boolean.parseBoolean of its text, so "TRUE" gives
        // true, but "yes" and the number 1 give false.
        if (valueType.equals(Boolean.class)) {
            if (value instanceof Boolean bool) {
                return bool;
            }
            return Boolean.parseBoolean(String.valueOf(value));
        }
        // Number's conversions narrow the value: a Long 5000000000 under an Integer key keeps its
        // low 32 bits and becomes 705032704.
        if (value instanceof Number number) {
            return numberValue(valueType, number);
        }
        return parseStringValue(valueType, String.valueOf(value));
    }

    private static Object numberValue(Class<?> valueType, Number number) {
        if (valueType.equals(Integer.class)) {
            return number.intValue();
        }
        if (valueType.equals(Long.class)) {
            return number.longValue();
        }
        if (valueType.equals(Float.class)) {
            return number.floatValue();
        }
        if (valueType.equals(Double.class)) {
            return number.doubleValue();
        }
        throw new IllegalArgumentException("Unsupported numeric Nekomusume client status memory value type: " + valueType.getName());
    }

    /**
     * Only plain numeric text parses, so "5000000000" for an Integer key throws instead of
     * wrapping.
     */
    private static Object parseStringValue(Class<?> valueType, String value) {
        if (valueType.equals(Integer.class)) {
            return Integer.parseInt(value);
        }
        if (valueType.equals(Long.class)) {
            return Long.parseLong(value);
        }
        if (valueType.equals(Float.class)) {
            return Float.parseFloat(value);
        }
        if (valueType.equals(Double.class)) {
            return Double.parseDouble(value);
        }
        throw new IllegalArgumentException("Unsupported Nekomusume client status memory value type: " + valueType.getName());
    }
}
