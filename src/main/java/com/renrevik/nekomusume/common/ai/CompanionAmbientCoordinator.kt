/*
 * Runs the same ambient turn as the observation coordinator, but takes a ready-made snapshot
 * string from the caller instead of building one. The snapshot is recorded in memory and used with
 * persona and mind to build a context pack. The ambient AI service's result is returned as is,
 * after any SPEAK line is stored and compaction is requested.
 */
package com.renrevik.nekomusume.common.ai

import com.renrevik.nekomusume.common.ambient.CompanionAmbientAction
import com.renrevik.nekomusume.common.ambient.CompanionAmbientResult
import com.renrevik.nekomusume.common.companion.CompanionMind
import com.renrevik.nekomusume.common.memory.CompanionMemoryService
import com.renrevik.nekomusume.common.memory.ContextPack
import com.renrevik.nekomusume.common.persona.CompanionPersonaProfile

public class CompanionAmbientCoordinator {
    companion object {
        private const val OUTPUT_CONTRACT = "For ambient mode, return silence or one short companion line."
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
        currentGameSnapshot: String
    ): CompanionAmbientResult {
        // Recorded ahead of react, so a failing AI call still leaves the snapshot in memory.
        memoryService.appendAmbientSnapshot(sessionId, worldKey, currentGameSnapshot)
        val contextPack: ContextPack = memoryService.buildContextPack(
            persona,
            mind,
            currentGameSnapshot,
            OUTPUT_CONTRACT
        )
        val result: CompanionAmbientResult = ambientService.react(contextPack)
        result.line.ifPresent { line ->
            if (result.action == CompanionAmbientAction.SPEAK) {
                memoryService.appendAmbientResult(sessionId, worldKey, line)
            }
        }
        // Reached only if every earlier call returned normally; any exception skips it and
        // propagates to the caller.
        memoryService.requestCompaction()
        return result
    }
}
