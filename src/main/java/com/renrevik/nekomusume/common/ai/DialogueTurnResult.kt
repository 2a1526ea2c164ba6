/*
 * Bundles what a dialogue turn produced: both stored records, the context pack used, the reply
 * text and its mood.
 */
package com.renrevik.nekomusume.common.ai

import com.renrevik.nekomusume.common.memory.ContextPack
import com.renrevik.nekomusume.common.memory.ConversationRecord

public data class DialogueTurnResult(
    val playerRecord: ConversationRecord,
    val companionRecord: ConversationRecord,
    val contextPack: ContextPack,
    val reply: String,
    val mood: String = ""
)
