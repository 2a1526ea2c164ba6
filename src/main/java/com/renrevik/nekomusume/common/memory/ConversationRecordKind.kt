/*
 * Categories a ConversationRecord can belong to, from chat messages through to system events.
 */
package com.renrevik.nekomusume.common.memory

enum class ConversationRecordKind {
    PLAYER_MESSAGE,
    COMPANION_MESSAGE,
    AMBIENT_SNAPSHOT,
    AMBIENT_RESULT,
    PERSONA_UPDATE,
    MEMORY_CANDIDATE,
    MEMORY_CONFIRMATION,
    SYSTEM_EVENT
}
