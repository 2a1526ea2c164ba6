/*
 * Sends role-tagged messages to a model and returns its text reply.
 */
package com.renrevik.nekomusume.common.ai.http

interface ExternalAiClient {
    fun complete(messages: List<ExternalAiMessage>): String
}
