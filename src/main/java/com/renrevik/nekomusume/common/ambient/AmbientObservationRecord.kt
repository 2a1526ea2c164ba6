/*
 * A timestamped observation summary tagged with its world key and session.
 */
package com.renrevik.nekomusume.common.ambient

data class AmbientObservationRecord(
    val timestampMillis: Long,
    val summary: String,
    val worldKey: String,
    val sessionId: String
)
