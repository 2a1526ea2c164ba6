/*
 * Three external AI protocols, two of them OpenAI endpoints: chat completions and responses.
 */
package com.renrevik.nekomusume.common.ai.http

enum class ExternalAiProtocol {
    OPENAI_CHAT_COMPLETIONS,
    OPENAI_RESPONSES,
    MESSAGES
}
