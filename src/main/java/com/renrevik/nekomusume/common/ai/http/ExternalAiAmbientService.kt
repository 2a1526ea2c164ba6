/*
 * Asks the external model for an ambient reaction, using a system prompt built from the context
 * pack and an ambient user prompt. The trimmed reply becomes a result: silent when nothing usable
 * comes back, otherwise speech.
 */
package com.renrevik.nekomusume.common.ai.http

import com.renrevik.nekomusume.common.ai.AiAmbientService
import com.renrevik.nekomusume.common.ambient.CompanionAmbientAction
import com.renrevik.nekomusume.common.ambient.CompanionAmbientResult
import com.renrevik.nekomusume.common.companion.CompanionMood
import com.renrevik.nekomusume.common.memory.ContextPack

import java.util.Optional

class ExternalAiAmbientService(
    private val client: ExternalAiClient,
    private val promptProvider: ExternalAiPromptProvider,
) : AiAmbientService {
    override fun react(contextPack: ContextPack): CompanionAmbientResult {
        val text = client.complete(
            listOf(
                ExternalAiMessage("system", promptProvider.companionSystemPrompt(contextPack)),
                ExternalAiMessage("user", promptProvider.ambientUserPrompt(contextPack)),
            ),
        ).trim()
        // The model answers "silence" when the companion should say nothing.
        if (text.isBlank() || text.equals("silence", ignoreCase = true)) {
            return CompanionAmbientResult.SILENT
        }
        // Any other reply is spoken verbatim with a fixed watching mood and the constant 5 as the
        // last argument.
        return CompanionAmbientResult(
            CompanionAmbientAction.SPEAK,
            CompanionMood.WATCHING,
            Optional.of(text),
            5,
        )
    }
}
