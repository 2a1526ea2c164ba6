/*
 * One chat turn, written by messagesArray as an object with "role" and "content".
 */
package com.renrevik.nekomusume.common.ai.http

data class ExternalAiMessage(
    val role: String,
    val content: String
)
