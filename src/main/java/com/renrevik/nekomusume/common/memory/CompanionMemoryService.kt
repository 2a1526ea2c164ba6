/*
 * Records conversation events in a ConversationStore and forwards context-pack building and
 * compaction requests. Each public append method fixes a record kind, source and privacy level,
 * then calls one private helper. That helper builds the record and returns whatever the store's
 * append gives back. Compaction is passed on to the job queue, which decides whether it happens.
 */
package com.renrevik.nekomusume.common.memory

import com.renrevik.nekomusume.common.companion.CompanionMind
import com.renrevik.nekomusume.common.persona.CompanionPersonaProfile

class CompanionMemoryService(
    val store: ConversationStore,
    private val contextPackBuilder: ContextPackBuilder,
    private val jobQueue: MemoryJobQueue,
) {
    /**
     * The caller names the source; the record is tagged as a player message with the privacy level
     * local_or_ai_allowed.
     */
    fun appendPlayerMessage(
        sessionId: String,
        worldKey: String,
        source: String,
        content: String,
    ): ConversationRecord {
        return append(
            kind = ConversationRecordKind.PLAYER_MESSAGE,
            sessionId = sessionId,
            worldKey = worldKey,
            source = source,
            privacyLevel = "local_or_ai_allowed",
            content = content,
        )
    }

    fun appendCompanionMessage(
        sessionId: String,
        worldKey: String,
        source: String,
        content: String,
    ): ConversationRecord {
        return append(
            kind = ConversationRecordKind.COMPANION_MESSAGE,
            sessionId = sessionId,
            worldKey = worldKey,
            source = source,
            privacyLevel = "local_or_ai_allowed",
            content = content,
        )
    }

    /**
     * Ambient snapshots and results use the fixed source "ambient" instead of one given by the
     * caller.
     */
    fun appendAmbientSnapshot(
        sessionId: String,
        worldKey: String,
        content: String,
    ): ConversationRecord {
        return append(
            kind = ConversationRecordKind.AMBIENT_SNAPSHOT,
            sessionId = sessionId,
            worldKey = worldKey,
            source = "ambient",
            privacyLevel = "local_or_ai_allowed",
            content = content,
        )
    }

    fun appendAmbientResult(
        sessionId: String,
        worldKey: String,
        content: String,
    ): ConversationRecord {
        return append(
            kind = ConversationRecordKind.AMBIENT_RESULT,
            sessionId = sessionId,
            worldKey = worldKey,
            source = "ambient",
            privacyLevel = "local_or_ai_allowed",
            content = content,
        )
    }

    /**
     * A null candidate still appends a record, with empty content. Memory candidates are the only
     * kind stored with the privacy level local_only.
     */
    fun appendMemoryCandidate(
        sessionId: String,
        worldKey: String,
        candidate: PendingMemoryCandidate?,
    ): ConversationRecord {
        return append(
            kind = ConversationRecordKind.MEMORY_CANDIDATE,
            sessionId = sessionId,
            worldKey = worldKey,
            source = "memory",
            privacyLevel = "local_only",
            content = candidate?.fact.orEmpty(),
        )
    }

    fun buildContextPack(
        persona: CompanionPersonaProfile,
        mind: CompanionMind,
        currentGameSnapshot: String,
        outputContract: String,
    ): ContextPack {
        return contextPackBuilder.build(persona, mind, currentGameSnapshot, outputContract)
    }

    /**
     * With AsyncMemoryJobQueue this is false when the policy declines and true once a job is
     * queued.
     */
    fun requestCompaction(): Boolean {
        return jobQueue.enqueueCompaction()
    }

    /**
     * Returns the same instance as the public store property.
     */
    fun store(): ConversationStore {
        return store
    }

    private fun append(
        kind: ConversationRecordKind,
        sessionId: String,
        worldKey: String,
        source: String,
        privacyLevel: String,
        content: String,
    ): ConversationRecord {
        // Every record gets the wall-clock time in milliseconds at append, 0 as its first field
        // and false as its last. Callers receive the record the store returns, not this one.
        return store.append(
            ConversationRecord(
                0L,
                System.currentTimeMillis(),
                kind,
                source,
                privacyLevel,
                content,
                worldKey,
                sessionId,
                false,
            ),
        )
    }
}
