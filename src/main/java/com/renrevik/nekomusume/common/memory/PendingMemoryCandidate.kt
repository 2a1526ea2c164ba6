/*
 * One proposed fact, its confidence, and whether approval is required.
 */
package com.renrevik.nekomusume.common.memory

data class PendingMemoryCandidate(
    val fact: String,
    val confidence: Double,
    val requiresApproval: Boolean
)
