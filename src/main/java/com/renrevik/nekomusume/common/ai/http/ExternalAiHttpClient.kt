/*
 * Sends chat messages to an HTTP model endpoint and returns the reply text, using one of three
 * wire formats chosen by the configured protocol. complete builds the URL through endpoint and
 * appendPath, the JSON body through requestBody, and the auth headers from the same settings. It
 * then blocks on a POST and passes the body to responseText, whose parser also depends on the
 * protocol. Non-2xx statuses and empty replies both surface as ExternalAiHttpException.
 */
package com.renrevik.nekomusume.common.ai.http

import com.google.gson.JsonObject

import java.net.URI
import java.net.http.HttpClient
import java.net.http.HttpRequest
import java.net.http.HttpResponse
import java.time.Duration

class ExternalAiHttpClient(
    private val settings: ExternalAiSettings,
    private val httpClient: HttpClient = HttpClient.newBuilder()
        .connectTimeout(Duration.ofMillis(settings.timeoutMillis))
        .build(),
) : ExternalAiClient {

    override fun complete(messages: List<ExternalAiMessage>): String {
        // An empty list is rejected with IllegalArgumentException before any network work.
        require(messages.isNotEmpty()) { "External AI request requires at least one message." }
        val request = HttpRequest.newBuilder(endpoint())
            .timeout(Duration.ofMillis(settings.timeoutMillis))
            .header("Content-Type", "application/json")
            .apply {
                // A blank key sends no auth header at all. The messages protocol uses a key header
                // plus a version header, and the other protocols use a bearer token.
                if (settings.apiKey.isNotBlank()) {
                    if (settings.protocol == ExternalAiProtocol.MESSAGES) {
                        header("x-api-key", settings.apiKey)
                        header("anthropic-version", settings.messagesApiVersion)
                    } else {
                        header("Authorization", "Bearer ${settings.apiKey}")
                    }
                }
            }
            .POST(HttpRequest.BodyPublishers.ofString(requestBody(messages)))
            .build()
        // This blocks the calling thread until the response arrives or the request timeout
        // expires.
        val response = httpClient.send(request, HttpResponse.BodyHandlers.ofString())
        if (response.statusCode() !in 200..299) {
            // Only the first 512 characters of the error body go into the message.
            throw ExternalAiHttpException("External AI HTTP ${response.statusCode()}: ${response.body().take(512)}")
        }
        return responseText(
            response.body(),
        ).trim().also {
            // Text that is blank after trimming counts as a failure, so callers never receive an
            // empty string.
            if (it.isBlank()) throw ExternalAiHttpException("External AI response did not contain text.")
        }
    }

    private fun endpoint(): URI {
        val path = when (settings.protocol) {
            ExternalAiProtocol.OPENAI_CHAT_COMPLETIONS -> appendPath(settings.baseUrl, "v1/chat/completions")
            ExternalAiProtocol.OPENAI_RESPONSES -> appendPath(settings.baseUrl, "v1/responses")
            ExternalAiProtocol.MESSAGES -> appendPath(settings.baseUrl, "v1/messages")
        }
        return URI.create(path)
    }

    private fun requestBody(messages: List<ExternalAiMessage>): String {
        val root = JsonObject()
        root.addProperty("model", settings.model)
        when (settings.protocol) {
            ExternalAiProtocol.OPENAI_CHAT_COMPLETIONS -> {
                root.add("messages", ExternalAiJson.messagesArray(messages))
                root.addProperty("stream", false)
                root.addProperty("temperature", settings.temperature)
            }

            ExternalAiProtocol.OPENAI_RESPONSES -> {
                root.add("input", ExternalAiJson.messagesArray(messages))
                root.addProperty("temperature", settings.temperature)
            }

            ExternalAiProtocol.MESSAGES -> {
                // System prompts go into a separate top-level field for this protocol.
                val system = messages
                    .filter { it.role == "system" }
                    .joinToString(separator = "\n\n") { it.content }
                if (system.isNotBlank()) {
                    root.addProperty("system", system)
                }
                root.add("messages", ExternalAiJson.messagesArray(messages.filterNot { it.role == "system" }))
                root.addProperty("max_tokens", settings.maxTokens)
                root.addProperty("temperature", settings.temperature)
            }
        }
        return root.toString()
    }

    private fun responseText(body: String): String {
        return when (settings.protocol) {
            ExternalAiProtocol.OPENAI_CHAT_COMPLETIONS -> ExternalAiJson.firstTextFromChatResponse(body)
            ExternalAiProtocol.OPENAI_RESPONSES -> ExternalAiJson.firstTextFromResponsesResponse(body)
            ExternalAiProtocol.MESSAGES -> ExternalAiJson.firstTextFromMessagesResponse(body)
        }.trim()
    }

    /**
     * Trailing slashes on the base and leading slashes on the path are stripped first. A base of
     * host/v1/ with v1/messages yields host/v1/messages, and a base of host yields the same
     * result.
     */
    private fun appendPath(baseUrl: String, path: String): String {
        val normalizedBase = baseUrl.trim().trimEnd('/')
        val normalizedPath = path.trimStart('/')
        // Avoid a doubled "/v1" when the base URL already ends with it.
        if (normalizedPath.startsWith("v1/") && normalizedBase.endsWith("/v1")) {
            return normalizedBase + normalizedPath.removePrefix("v1")
        }
        return "$normalizedBase/$normalizedPath"
    }
}
