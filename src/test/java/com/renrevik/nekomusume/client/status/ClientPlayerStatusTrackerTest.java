/*
 * Tests ClientPlayerStatusTracker.tick. Each registered sensor records its name when run. Due
 * sensors run in descending priority order, and a throwing sensor does not stop the rest. Sensors
 * with an interval wait for it, while a negative interval runs on every tick. A status snapshot
 * exists only while a player is present.
 */
package com.renrevik.nekomusume.client.status;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.authlib.GameProfile;
import java.io.File;
import java.util.Optional;
import java.util.UUID;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import org.junit.jupiter.api.Test;

class ClientPlayerStatusTrackerTest {
    private final StringBuilder runs = new StringBuilder();

    /**
     * Each sensor appends its name to runs when sensed; "failing" appends before throwing, so its
     * run is still recorded.
     */
    private ClientPlayerStatusRegistration register(String name, int priority, long intervalMillis) {
        return ClientPlayerStatusTracker.register(new BaseClientPlayerStatusSensor("test_" + name, priority, intervalMillis) {
            @Override
            public void sense(ClientPlayerStatusContext context, ClientPlayerStatusMemoryBank memory) {
                runs.append(name).append(' ');
                if (name.equals("failing")) {
                    throw new IllegalStateException("sensor failure");
                }
            }
        });
    }

    @Test
    void tickRunsDueSensorsInPriorityOrderAndBuildsTheSnapshotOnlyInAWorld() {
        Minecraft minecraft = new Minecraft(new File("."));
        minecraft.level = new ClientLevel();
        minecraft.player = new LocalPlayer(minecraft.level, new GameProfile(UUID.randomUUID(), "Player"));
        // Priorities 5000, 4000 and -1 set the run order; closing the registrations at the end
        // removes the sensors, so they cannot affect other tests.
        try (ClientPlayerStatusRegistration every = register("every", -1, -5L);
             ClientPlayerStatusRegistration slow = register("slow", 4_000, 60_000L);
             ClientPlayerStatusRegistration failing = register("failing", 5_000, 60_000L)) {
            // On the first tick all three run; on the second only the every-tick sensor is due,
            // because the 60-second intervals have not passed.
            ClientPlayerStatusTracker.tick(minecraft);
            ClientPlayerStatusTracker.tick(minecraft);
            // A failing sensor does not stop the rest; interval sensors wait, a negative interval runs every tick.
            assertEquals("failing slow every every ", runs.toString());
            // After a tick with a player, the snapshot's player status starts with the health
            // field.
            assertTrue(ClientPlayerStatusTracker.currentSnapshot().orElseThrow().playerStatus().startsWith("health="));

            // Without a player, tick runs no sensor and clears the snapshot; the unchanged runs
            // text confirms that nothing ran.
            minecraft.player = null;
            ClientPlayerStatusTracker.tick(minecraft);
            assertEquals(Optional.empty(), ClientPlayerStatusTracker.currentSnapshot());
            assertEquals("failing slow every every ", runs.toString());
        }
    }
}
