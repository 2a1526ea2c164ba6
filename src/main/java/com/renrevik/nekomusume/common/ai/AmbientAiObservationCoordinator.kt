/*
 * Handles one ambient observation turn. The observation becomes a snapshot string, which is
 * recorded in memory and combined with persona and mind into a context pack for the ambient AI
 * service. A returned line is recorded only when the action is SPEAK. Compaction is then requested
 * and the result is returned unchanged.
 */
package com.renrevik.nekomusume.common.ai

import com.renrevik.nekomusume.common.ambient.AmbientAiObservation
import com.renrevik.nekomusume.common.ambient.CompanionAmbientAction
import com.renrevik.nekomusume.common.ambient.CompanionAmbientResult
import com.renrevik.nekomusume.common.companion.CompanionMind
import com.renrevik.nekomusume.common.memory.CompanionMemoryService
import com.renrevik.nekomusume.common.memory.ContextPack
import com.renrevik.nekomusume.common.persona.CompanionPersonaProfile

public class AmbientAiObservationCoordinator {
    companion object {
        private const val OUTPUT_CONTRACT = "Ambient AI path: return silence when no speech is useful, otherwise return one short in-character companion line."
    }

    private val memoryService: CompanionMemoryService
    private val ambientService: AiAmbientService

    public constructor(
        memoryService: CompanionMemoryService,
        ambientService: AiAmbientService
    ) {
        this.memoryService = memoryService
        this.ambientService = ambientService
    }

    public fun observe(
        sessionId: String,
        worldKey: String,
        persona: CompanionPersonaProfile,
        mind: CompanionMind,
        observation: AmbientAiObservation
    ): CompanionAmbientResult {
        val snapshot: String = observation.toSnapshot()
        // Stored before the AI call, so the snapshot stays recorded even if react throws.
        memoryService.appendAmbientSnapshot(sessionId, worldKey, snapshot)

        val contextPack: ContextPack = memoryService.buildContextPack(
            persona,
            mind,
            snapshot,
            OUTPUT_CONTRACT
        )
        val result: CompanionAmbientResult = ambientService.react(contextPack)
        // Both conditions must hold, so a present line with another action, or SPEAK with no line,
        // records nothing.
        result.line.ifPresent { line ->
            if (result.action == CompanionAmbientAction.SPEAK) {
                memoryService.appendAmbientResult(sessionId, worldKey, line)
            }
        }
        memoryService.requestCompaction()
        return result
    }
}
