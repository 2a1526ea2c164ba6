/*
 * Declares replying to a player's message using a prepared context pack.
 */
package com.renrevik.nekomusume.common.ai

import com.renrevik.nekomusume.common.memory.ContextPack

public interface AiDialogueService {
    public fun reply(contextPack: ContextPack, playerMessage: String): DialogueAiResponse
}
