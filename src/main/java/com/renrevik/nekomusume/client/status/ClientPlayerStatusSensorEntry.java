/*
 * A sensor plus its registration sequence number, which breaks ties in priority.
 */
package com.renrevik.nekomusume.client.status;

public record ClientPlayerStatusSensorEntry(
        ClientPlayerStatusSensor sensor,
        long order
) {
}
