/*
 * Fixed set of moods a companion can show; CompanionMind defaults to QUIET.
 */
package com.renrevik.nekomusume.common.companion

enum class CompanionMood {
    QUIET,
    CURIOUS,
    WATCHING,
    WORRIED,
    RELAXED,
    WITHDRAWN,
    CONVERSING
}
