/*
 * Summary of one tick's sensor readings that can become an AI observation, with the coordinates
 * optionally redacted.
 */
package com.renrevik.nekomusume.client.status;

import com.renrevik.nekomusume.common.ambient.AmbientAiObservation;

public record ClientPlayerStatusSnapshot(
        long timestampMillis,
        String worldKey,
        String languageCode,
        boolean danger,
        String playerBehavior,
        String environment,
        String playerStatus,
        int x,
        int y,
        int z,
        boolean underground
) {

    public AmbientAiObservation toAmbientObservation(boolean includeCoordinates) {
        // With coordinates, x=10, y=64, z=-3 gives "position=10,64,-3", otherwise
        // "position=redacted"; ", underground=" and its value are appended either way. World key,
        // language and danger are not carried over.
        String position = includeCoordinates
                ? "position=" + this.x + "," + this.y + "," + this.z
                : "position=redacted";
        return new AmbientAiObservation(
                this.timestampMillis,
                this.playerBehavior,
                this.environment,
                this.playerStatus,
                position + ", underground=" + this.underground
        );
    }
}
