/*
 * Holds connection and generation settings for an external AI HTTP endpoint; every field has a
 * default, so callers override only what differs.
 */
package com.renrevik.nekomusume.common.ai.http

data class ExternalAiSettings(
    val protocol: ExternalAiProtocol = ExternalAiProtocol.OPENAI_CHAT_COMPLETIONS,
    val baseUrl: String = "https://api.openai.com",
    val apiKey: String = "",
    val model: String = "gpt-4.1-mini",
    val timeoutMillis: Long = 30_000L,
    val temperature: Double = 0.7,
    val maxTokens: Int = 512,
    val messagesApiVersion: String = "2023-06-01"
)
