/*
 * Client-side loop that runs the registered sensors on their own schedules, keeps their readings
 * in one shared memory bank, and publishes a snapshot after each tick. Without a live player and
 * level, tick clears the snapshot and runs nothing. Sensors run by descending priority, then by
 * registration order, each no more often than its interval, and what one writes is visible to the
 * sensors after it in the same tick. The class also fronts the speech rules, swapping whole sets
 * of them, and exposes the memory bank through recall, remember and forget.
 */
package com.renrevik.nekomusume.client.status;

import com.renrevik.nekomusume.client.ambient.AmbientSpeechLine;
import com.renrevik.nekomusume.client.ambient.AmbientSpeechRegistration;

import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;

public final class ClientPlayerStatusTracker {

    /**
     * A copy-on-write list, so tick iterates a fixed snapshot while sensors are added or removed.
     */
    private static final CopyOnWriteArrayList<ClientPlayerStatusSensorEntry> SENSORS = new CopyOnWriteArrayList<>();
    /**
     * Maps a sensor id to the earliest time it may run again; a missing id means it runs on the
     * next tick.
     */
    private static final Map<ResourceLocation, Long> NEXT_SENSOR_RUN_MILLIS = new ConcurrentHashMap<>();
    private static final AtomicLong ORDER = new AtomicLong();
    private static final AtomicBoolean DEFAULTS_REGISTERED = new AtomicBoolean();
    /**
     * One bank shared by all sensors and by the public accessors. Entries stay until they expire,
     * are overwritten or are forgotten; leaving a world does not clear them.
     */
    private static final ClientPlayerStatusMemoryBank MEMORY = new ClientPlayerStatusMemoryBank();
    private static final AtomicReference<ClientPlayerStatusSnapshot> CURRENT_SNAPSHOT = new AtomicReference<>();
    /**
     * Holds the current speech registration's handles so the next replacement can close them.
     */
    private static final AtomicReference<List<ClientPlayerStatusSpeechRegistrationHandle>> AMBIENT_SPEECH_RULES =
            new AtomicReference<>(List.of());

    static {
        // Static initializers run in textual order, so this runs before ENTRY_ORDER below is set.
        // Registration only adds to the list and never sorts, so it must not come to depend on
        // that comparator.
        registerDefaults();
    }

    /**
     * Descending priority; ties go to the earlier registration.
     */
    private static final Comparator<ClientPlayerStatusSensorEntry> ENTRY_ORDER = Comparator
            .comparingInt((ClientPlayerStatusSensorEntry entry) -> entry.sensor().priority())
            .reversed()
            .thenComparingLong(ClientPlayerStatusSensorEntry::order);

    private ClientPlayerStatusTracker() {
    }

    public static ClientPlayerStatusRegistration register(ClientPlayerStatusSensor sensor) {
        Objects.requireNonNull(sensor, "sensor");
        // Registering under an id already in use drops the old sensor and its schedule, so the new
        // sensor runs on the next tick.
        unregister(sensor.id());
        ClientPlayerStatusSensorEntry entry = new ClientPlayerStatusSensorEntry(sensor, ORDER.getAndIncrement());
        SENSORS.add(entry);
        // The handle removes only this exact entry, so closing it after a replacement leaves the
        // newer sensor in place.
        return () -> unregister(entry);
    }

    public static boolean unregister(ResourceLocation id) {
        Objects.requireNonNull(id, "id");
        // Clearing the schedule here means a sensor later registered under this id runs at once.
        NEXT_SENSOR_RUN_MILLIS.remove(id);
        boolean removed = false;
        // Iterates the copy-on-write snapshot, so removing entries inside the loop is allowed;
        // every entry with a matching id is removed.
        for (ClientPlayerStatusSensorEntry entry : SENSORS) {
            if (entry.sensor().id().equals(id)) {
                if (unregister(entry)) {
                    removed = true;
                }
            }
        }
        return removed;
    }

    /**
     * Returns a new list in the order tick runs the sensors.
     */
    public static List<ClientPlayerStatusSensor> sensors() {
        return SENSORS.stream()
                .sorted(ENTRY_ORDER)
                .map(ClientPlayerStatusSensorEntry::sensor)
                .toList();
    }

    public static void tick(Minecraft minecraft) {
        if (!hasActiveWorld(minecraft)) {
            CURRENT_SNAPSHOT.set(null);
            return;
        }

        // One timestamp serves the whole tick: the expiry sweep, scheduling, the sensor context
        // and the snapshot.
        long now = System.currentTimeMillis();
        ClientPlayerStatusContext context = new ClientPlayerStatusContext(minecraft, now);
        // Stale entries are dropped before any sensor runs, so sensors read only live values.
        MEMORY.forgetExpired(now);
        SENSORS.stream()
                .sorted(ENTRY_ORDER)
                .filter(entry -> shouldRun(entry.sensor(), now))
                .forEach(entry -> runSensor(entry.sensor(), context, now));
        // Null when any required reading is missing, so currentSnapshot stays empty until all of
        // them are present.
        CURRENT_SNAPSHOT.set(buildSnapshot(now).orElse(null));
    }

    public static Optional<ClientPlayerStatusSnapshot> currentSnapshot() {
        return Optional.ofNullable(CURRENT_SNAPSHOT.get());
    }

    public static Optional<AmbientSpeechLine> selectAmbientSpeech(Minecraft minecraft, long nowMillis) {
        if (!hasActiveWorld(minecraft)) {
            return Optional.empty();
        }
        // Speech selection uses the caller's time for cooldowns, not the time of the last tick.
        return ClientPlayerStatusSpeechRules.select(nowMillis);
    }

    public static void replaceAmbientSpeechRegistration(AmbientSpeechRegistration speechRegistration) {
        Objects.requireNonNull(speechRegistration, "speechRegistration");
        // New rules are registered before the old handles close. A rule id present in both sets is
        // replaced by the new entry, and closing the old handle removes only its own entry, so the
        // new rule survives.
        List<ClientPlayerStatusSpeechRegistrationHandle> handles = ClientPlayerStatusSpeechRules.register(speechRegistration);
        List<ClientPlayerStatusSpeechRegistrationHandle> oldHandles = AMBIENT_SPEECH_RULES.getAndSet(handles);
        // A failure while closing one old handle does not stop the rest from closing.
        oldHandles.forEach(ClientPlayerStatusTracker::closeQuietly);
    }

    public static <T> Optional<T> recall(ClientPlayerStatusMemoryKey<T> key, long nowMillis) {
        Objects.requireNonNull(key, "key");
        return MEMORY.recall(key, nowMillis);
    }

    public static <T> void remember(ClientPlayerStatusMemoryKey<T> key, T value, long ttlMillis) {
        Objects.requireNonNull(key, "key");
        MEMORY.remember(key, value, ttlMillis);
    }

    public static void forget(ClientPlayerStatusMemoryKey<?> key) {
        Objects.requireNonNull(key, "key");
        MEMORY.forget(key);
    }

    private static void registerDefaults() {
        // compareAndSet lets the defaults register at most once.
        if (DEFAULTS_REGISTERED.compareAndSet(false, true)) {
            ClientPlayerStatusSensors.registerDefaults();
        }
    }

    private static boolean hasActiveWorld(Minecraft minecraft) {
        return minecraft != null && minecraft.player != null && minecraft.level != null;
    }

    private static boolean shouldRun(ClientPlayerStatusSensor sensor, long nowMillis) {
        return NEXT_SENSOR_RUN_MILLIS.getOrDefault(sensor.id(), 0L) <= nowMillis;
    }

    private static void runSensor(ClientPlayerStatusSensor sensor, ClientPlayerStatusContext context, long nowMillis) {
        try {
            sensor.sense(context, MEMORY);
        } catch (Exception e) {
            // A failing sensor is skipped; it is retried after its interval.
            return;
        } finally {
            // The finally block sets the next run even when sense throws, and also when an Error
            // propagates. A negative interval is clamped to 0, which means the sensor runs every
            // tick; an interval of 250 at now 1000 allows the next run once now reaches 1250.
            NEXT_SENSOR_RUN_MILLIS.put(sensor.id(), nowMillis + Math.max(0L, sensor.intervalMillis()));
        }
    }

    private static Optional<ClientPlayerStatusSnapshot> buildSnapshot(long nowMillis) {
        // These five string readings are required; every other snapshot field has a default.
        Optional<String> worldKey = MEMORY.recall(ClientPlayerStatusMemoryKeys.WORLD_KEY, nowMillis);
        Optional<String> languageCode = MEMORY.recall(ClientPlayerStatusMemoryKeys.LANGUAGE_CODE, nowMillis);
        Optional<String> behavior = MEMORY.recall(ClientPlayerStatusMemoryKeys.PLAYER_BEHAVIOR, nowMillis);
        Optional<String> environment = MEMORY.recall(ClientPlayerStatusMemoryKeys.ENVIRONMENT, nowMillis);
        Optional<String> status = MEMORY.recall(ClientPlayerStatusMemoryKeys.PLAYER_STATUS, nowMillis);
        if (worldKey.isEmpty() || languageCode.isEmpty() || behavior.isEmpty() || environment.isEmpty() || status.isEmpty()) {
            return Optional.empty();
        }
        // When missing, the timestamp falls back to now, danger and underground to false, and each
        // coordinate to 0.
        return Optional.of(new ClientPlayerStatusSnapshot(
                MEMORY.recall(ClientPlayerStatusMemoryKeys.TIMESTAMP_MILLIS, nowMillis).orElse(nowMillis),
                worldKey.orElseThrow(),
                languageCode.orElseThrow(),
                MEMORY.recall(ClientPlayerStatusMemoryKeys.DANGER, nowMillis).orElse(false),
                behavior.orElseThrow(),
                environment.orElseThrow(),
                status.orElseThrow(),
                MEMORY.recall(ClientPlayerStatusMemoryKeys.POSITION_X, nowMillis).orElse(0),
                MEMORY.recall(ClientPlayerStatusMemoryKeys.POSITION_Y, nowMillis).orElse(0),
                MEMORY.recall(ClientPlayerStatusMemoryKeys.POSITION_Z, nowMillis).orElse(0),
                MEMORY.recall(ClientPlayerStatusMemoryKeys.UNDERGROUND, nowMillis).orElse(false)
        ));
    }

    private static boolean unregister(ClientPlayerStatusSensorEntry entry) {
        // Record equality compares the sensor and its order number, and order numbers are unique,
        // so this removes just this entry.
        return SENSORS.remove(entry);
    }

    private static void closeQuietly(ClientPlayerStatusSpeechRegistrationHandle registration) {
        try {
            registration.close();
        } catch (Exception e) {
        }
    }
}
