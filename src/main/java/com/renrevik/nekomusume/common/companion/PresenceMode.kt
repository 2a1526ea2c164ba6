/*
 * Fixed set of presentation modes; CompanionMind defaults to PORTRAIT.
 */
package com.renrevik.nekomusume.common.companion

enum class PresenceMode {
    PORTRAIT,
    AMBIENT,
    DIALOGUE_PANEL,
    PROJECTION,
    ANCHOR_MANIFESTATION,
    EMBODIED
}
