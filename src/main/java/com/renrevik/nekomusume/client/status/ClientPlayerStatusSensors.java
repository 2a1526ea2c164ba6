/*
 * Registers the five default sensors with the tracker; each registration replaces any sensor that
 * already uses the same id.
 */
package com.renrevik.nekomusume.client.status;

public final class ClientPlayerStatusSensors {

    /**
     * The tracker calls this once, under a compare-and-set guard, while its class initializes.
     */
    public static void registerDefaults() {
        ClientPlayerStatusTracker.register(new IdentityClientPlayerStatusSensor());
        ClientPlayerStatusTracker.register(new EnvironmentClientPlayerStatusSensor());
        ClientPlayerStatusTracker.register(new PlayerConditionClientPlayerStatusSensor());
        ClientPlayerStatusTracker.register(new PlayerBehaviorClientPlayerStatusSensor());
        ClientPlayerStatusTracker.register(new PositionClientPlayerStatusSensor());
    }
}
