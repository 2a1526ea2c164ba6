/*
 * Answers a player by sending the companion system prompt, built from the context pack, plus the
 * player's message verbatim as the user turn. It then parses the trimmed reply into a dialogue
 * response.
 */
package com.renrevik.nekomusume.common.ai.http

import com.renrevik.nekomusume.common.ai.AiDialogueService
import com.renrevik.nekomusume.common.ai.DialogueAiResponse
import com.renrevik.nekomusume.common.memory.ContextPack

class ExternalAiDialogueService(
    private val client: ExternalAiClient,
    private val promptProvider: ExternalAiPromptProvider,
) : AiDialogueService {
    override fun reply(contextPack: ContextPack, playerMessage: String): DialogueAiResponse {
        val text = client.complete(
            listOf(
                ExternalAiMessage("system", promptProvider.companionSystemPrompt(contextPack)),
                ExternalAiMessage("user", playerMessage),
            ),
        ).trim()
        return ExternalAiJson.dialogueResponseFromAiText(text)
    }
}
