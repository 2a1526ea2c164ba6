/*
 * Declares the built-in memory keys that sensors write and the tracker reads. Each key is
 * registered under a "client_status/" id with its value type while the class initializes. Fields
 * initialize in declaration order, so every key exists once any field or bootstrap is touched.
 */
package com.renrevik.nekomusume.client.status;

import com.renrevik.nekomusume.client.NekomusumeClientResourceLocations;

public final class ClientPlayerStatusMemoryKeys {

    /**
     * When building a snapshot, the tracker uses this value as its timestamp and falls back to the
     * tick's own time when it is missing.
     */
    public static final ClientPlayerStatusMemoryKey<Long> TIMESTAMP_MILLIS = key("timestamp_millis", Long.class);
    /**
     * This key and the language, behavior, environment and status keys must all hold live values,
     * or the tracker builds no snapshot.
     */
    public static final ClientPlayerStatusMemoryKey<String> WORLD_KEY = key("world_key", String.class);
    public static final ClientPlayerStatusMemoryKey<String> LANGUAGE_CODE = key("language_code", String.class);
    /**
     * Becomes false in the snapshot when missing or expired.
     */
    public static final ClientPlayerStatusMemoryKey<Boolean> DANGER = key("danger", Boolean.class);
    /**
     * This key and the keys down to RIDING are not read when the tracker builds its snapshot.
     */
    public static final ClientPlayerStatusMemoryKey<Boolean> IN_LAVA = key("in_lava", Boolean.class);
    public static final ClientPlayerStatusMemoryKey<Boolean> ON_FIRE = key("on_fire", Boolean.class);
    public static final ClientPlayerStatusMemoryKey<Boolean> LOW_AIR = key("low_air", Boolean.class);
    public static final ClientPlayerStatusMemoryKey<Boolean> LOW_HEALTH = key("low_health", Boolean.class);
    public static final ClientPlayerStatusMemoryKey<Boolean> LOW_HUNGER = key("low_hunger", Boolean.class);
    public static final ClientPlayerStatusMemoryKey<Boolean> LOW_ARMOR = key("low_armor", Boolean.class);
    public static final ClientPlayerStatusMemoryKey<Boolean> THUNDERING = key("thundering", Boolean.class);
    public static final ClientPlayerStatusMemoryKey<Boolean> RAINING = key("raining", Boolean.class);
    public static final ClientPlayerStatusMemoryKey<Boolean> NIGHT = key("night", Boolean.class);
    public static final ClientPlayerStatusMemoryKey<Boolean> IN_WATER = key("in_water", Boolean.class);
    public static final ClientPlayerStatusMemoryKey<Boolean> RIDING = key("riding", Boolean.class);
    public static final ClientPlayerStatusMemoryKey<String> PLAYER_BEHAVIOR = key("player_behavior", String.class);
    public static final ClientPlayerStatusMemoryKey<String> ENVIRONMENT = key("environment", String.class);
    public static final ClientPlayerStatusMemoryKey<String> PLAYER_STATUS = key("player_status", String.class);
    /**
     * Each coordinate becomes 0 in the snapshot when missing, and it reaches the observation only
     * when coordinates are included.
     */
    public static final ClientPlayerStatusMemoryKey<Integer> POSITION_X = key("position_x", Integer.class);
    public static final ClientPlayerStatusMemoryKey<Integer> POSITION_Y = key("position_y", Integer.class);
    public static final ClientPlayerStatusMemoryKey<Integer> POSITION_Z = key("position_z", Integer.class);
    /**
     * Becomes false in the snapshot when missing.
     */
    public static final ClientPlayerStatusMemoryKey<Boolean> UNDERGROUND = key("underground", Boolean.class);

    private ClientPlayerStatusMemoryKeys() {
    }

    /**
     * Has no body; calling it only triggers class initialization, which registers every key above.
     */
    public static void bootstrap() {
    }

    /**
     * Registration throws if the id is already bound to a different value type.
     */
    private static <T> ClientPlayerStatusMemoryKey<T> key(String path, Class<T> valueType) {
        return ClientPlayerStatusMemoryKeyRegistry.register(
                NekomusumeClientResourceLocations.location("client_status/" + path),
                valueType
        );
    }
}
