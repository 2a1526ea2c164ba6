/*
 * Holds an AI dialogue reply with an optional mood, which is empty unless given.
 */
package com.renrevik.nekomusume.common.ai

import kotlin.jvm.JvmStatic

public data class DialogueAiResponse(val reply: String, val mood: String = "") {

    public companion object {
        @JvmStatic
        public fun plain(reply: String): DialogueAiResponse {
            return DialogueAiResponse(reply)
        }
    }
}
