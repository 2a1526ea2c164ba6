/*
 * Runs one dialogue turn. The player's message is stored, a context pack is built with the output
 * contract, the dialogue AI service replies, and its reply is stored as the companion message.
 * Compaction is then requested, and both records, the pack, the reply and the mood are returned
 * together in one result.
 */
package com.renrevik.nekomusume.common.ai

import com.renrevik.nekomusume.common.companion.CompanionMind
import com.renrevik.nekomusume.common.memory.CompanionMemoryService
import com.renrevik.nekomusume.common.memory.ContextPack
import com.renrevik.nekomusume.common.memory.ConversationRecord
import com.renrevik.nekomusume.common.persona.CompanionPersonaProfile

public class CompanionDialogueCoordinator {
    companion object {
        /**
         * Asks for JSON with reply and mood but allows plain text; this class reads only the reply
         * and mood fields of the response and does no parsing itself.
         */
        private const val OUTPUT_CONTRACT =
            "Reply as the Nekomusume companion. Keep the response in-character and respect persona boundaries. "+
            "When possible, return a compact JSON object with string fields reply and mood. "+
            "Use mood only as a portrait control hint such as neutral, happy, worried, sleepy, "+
            "shy_sway, listen, thinking, startled, proud, paw_cheer, bow, wave_hello, or tail_sway. "+
            "If you cannot produce JSON, plain text is accepted."
    }

    private val memoryService: CompanionMemoryService
    private val dialogueService: AiDialogueService

    public constructor(
        memoryService: CompanionMemoryService,
        dialogueService: AiDialogueService
    ) {
        this.memoryService = memoryService
        this.dialogueService = dialogueService
    }

    public fun submitPlayerMessage(
        sessionId: String,
        worldKey: String,
        persona: CompanionPersonaProfile,
        mind: CompanionMind,
        currentGameSnapshot: String,
        playerMessage: String
    ): DialogueTurnResult {
        // Stored first, so if building the pack or the AI call throws, the player record remains
        // with no companion answer.
        val playerRecord: ConversationRecord = memoryService.appendPlayerMessage(
            sessionId,
            worldKey,
            "dialog_panel",
            playerMessage
        )
        val contextPack: ContextPack = memoryService.buildContextPack(
            persona,
            mind,
            currentGameSnapshot,
            OUTPUT_CONTRACT
        )
        // The player message is passed here directly as well as being stored in memory.
        val response: DialogueAiResponse = dialogueService.reply(contextPack, playerMessage)
        val reply: String = response.reply
        val companionRecord: ConversationRecord = memoryService.appendCompanionMessage(
            sessionId,
            worldKey,
            "dialog_panel",
            reply
        )
        memoryService.requestCompaction()
        return DialogueTurnResult(
            playerRecord,
            companionRecord,
            contextPack,
            reply,
            response.mood
        )
    }
}
