/*
 * Builds Gson arrays for outgoing requests and pulls reply text out of three response shapes: chat
 * "choices", responses "output", and a top-level "content" array. It also turns free-form AI text
 * into a MemorySummary or DialogueAiResponse. It does this by cutting out the brace-delimited
 * block, reparsing it as an object, and falling back to earlier or plain values when fields are
 * missing or parsing throws. Only the two FromAiText methods catch parse errors.
 */
package com.renrevik.nekomusume.common.ai.http

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.renrevik.nekomusume.common.ai.DialogueAiResponse
import com.renrevik.nekomusume.common.memory.MemorySummary

object ExternalAiJson {

    /**
     * Gson throws if the text is malformed or its root is not an object.
     */
    fun parseObject(json: String): JsonObject {
        return JsonParser.parseString(json).asJsonObject
    }

    fun stringArray(values: Iterable<String>): JsonArray {
        return JsonArray().also { array ->
            values.forEach(array::add)
        }
    }

    fun messagesArray(messages: List<ExternalAiMessage>): JsonArray {
        return JsonArray().also { array ->
            messages.forEach { message ->
                array.add(JsonObject().apply {
                    addProperty("role", message.role)
                    addProperty("content", message.content)
                })
            }
        }
    }

    /**
     * A missing "choices" array or a missing message in the first choice gives "" rather than an
     * error.
     */
    fun firstTextFromChatResponse(json: String): String {
        val root = parseObject(json)
        val choices = root.getAsJsonArray("choices") ?: return ""
        val firstMessage = choices.firstObjectOrNull()?.getAsJsonObject("message") ?: return ""
        return textFromContent(firstMessage.get("content"))
    }

    fun firstTextFromResponsesResponse(json: String): String {
        val root = parseObject(json)
        // A non-blank "output_text" wins outright. Otherwise each output item's content parts are
        // scanned in order.
        root.get("output_text")?.asStringOrNull()?.takeIf { it.isNotBlank() }?.let { return it }
        val output = root.getAsJsonArray("output") ?: return ""
        output.forEach { element ->
            val item = element.asObjectOrNull() ?: return@forEach
            val content = item.get("content")?.takeIf(JsonElement::isJsonArray)?.asJsonArray ?: return@forEach
            content.forEach { contentElement ->
                val text = contentElement.asObjectOrNull()?.get("text")?.asStringOrNull()
                if (!text.isNullOrBlank()) {
                    // A non-local return out of the inline forEach lambdas, so the first non-blank
                    // text ends the whole search. For example, output
                    // [{content:[{text:""},{text:"hi"}]}] gives "hi".
                    return text
                }
            }
        }
        return ""
    }

    fun firstTextFromMessagesResponse(json: String): String {
        val root = parseObject(json)
        val content = root.getAsJsonArray("content") ?: return ""
        // Unlike the responses path, every part is kept and concatenated with no separator. Each
        // part uses "text" first, then a string "content".
        return content.mapNotNull { element ->
            element.asObjectOrNull()?.get("text")?.asStringOrNull()
                ?: element.asObjectOrNull()?.get("content")?.asStringOrNull()
        }.joinToString(separator = "")
    }

    /**
     * Example: text "Sure {\"stableFacts\":[\"a\"]}" becomes the body "\"stableFacts\":[\"a\"]",
     * which is rewrapped in braces and parsed. Absent keys keep the previous values, and
     * compactedUntilRevision is always set to the argument.
     */
    fun summaryFromAiText(
        text: String,
        previousSummary: MemorySummary,
        compactedUntilRevision: Long
    ): MemorySummary {
        // Keep only the outermost {...} block of the AI text.
        val body = text.substringAfter('{', missingDelimiterValue = "")
            .substringBeforeLast('}', missingDelimiterValue = "")
        // With no braces, the whole trimmed text becomes the recent episode summary and every
        // other field is kept.
        if (body.isBlank()) {
            return previousSummary.copy(
                recentEpisodeSummary = text.trim().ifBlank { previousSummary.recentEpisodeSummary },
                compactedUntilRevision = compactedUntilRevision
            )
        }
        // runCatching covers malformed JSON, so a bad block falls back exactly like text without
        // braces.
        return runCatching {
            val root = parseObject("{$body}")
            MemorySummary(
                relationshipSummary = root.string("relationshipSummary", previousSummary.relationshipSummary),
                recentEpisodeSummary = root.string("recentEpisodeSummary", previousSummary.recentEpisodeSummary),
                stableFacts = root.stringList("stableFacts", previousSummary.stableFacts),
                openThreads = root.stringList("openThreads", previousSummary.openThreads),
                moodCarryover = root.string("moodCarryover", previousSummary.moodCarryover),
                playerPreferences = root.stringList("playerPreferences", previousSummary.playerPreferences),
                manifestationHints = root.stringList("manifestationHints", previousSummary.manifestationHints),
                privacyNotes = root.stringList("privacyNotes", previousSummary.privacyNotes),
                compactedUntilRevision = compactedUntilRevision
            )
        }.getOrElse {
            previousSummary.copy(
                recentEpisodeSummary = text.trim().ifBlank { previousSummary.recentEpisodeSummary },
                compactedUntilRevision = compactedUntilRevision
            )
        }
    }

    /**
     * The reply falls back to the full trimmed text, which may include the JSON itself. The mood
     * is empty when absent.
     */
    fun dialogueResponseFromAiText(text: String): DialogueAiResponse {
        val plainText = text.trim()
        val body = plainText.substringAfter('{', missingDelimiterValue = "")
            .substringBeforeLast('}', missingDelimiterValue = "")
        if (body.isBlank()) {
            return DialogueAiResponse.plain(plainText)
        }

        return runCatching {
            val root = parseObject("{$body}")
            DialogueAiResponse(
                reply = root.get("reply")?.asStringOrNull()?.trim()?.takeIf(String::isNotBlank) ?: plainText,
                mood = root.get("mood")?.asStringOrNull()?.trim().orEmpty()
            )
        }.getOrElse {
            DialogueAiResponse.plain(plainText)
        }
    }

    private fun textFromContent(content: JsonElement?): String {
        if (content == null || content.isJsonNull) return ""
        // Numbers and booleans come back in their string form. A plain object content gives "".
        if (content.isJsonPrimitive) return content.asString
        if (!content.isJsonArray) return ""
        return content.asJsonArray.mapNotNull { element ->
            element.asObjectOrNull()?.get("text")?.asStringOrNull()
                ?: element.asObjectOrNull()?.get("content")?.asStringOrNull()
        }.joinToString(separator = "")
    }

    private fun JsonArray.firstObjectOrNull(): JsonObject? {
        return firstOrNull()?.asObjectOrNull()
    }

    private fun JsonElement.asObjectOrNull(): JsonObject? {
        return if (isJsonObject) asJsonObject else null
    }

    private fun JsonElement.asStringOrNull(): String? {
        return if (isJsonPrimitive) asString else null
    }

    private fun JsonObject.string(key: String, fallback: String): String {
        // A blank string counts as missing and keeps the fallback.
        return get(key)?.asStringOrNull()?.takeIf(String::isNotBlank) ?: fallback
    }

    private fun JsonObject.stringList(key: String, fallback: List<String>): List<String> {
        // Only a missing or non-array key keeps the fallback. An empty array clears the list, and
        // non-primitive items are dropped.
        val array = get(key)?.takeIf(JsonElement::isJsonArray)?.asJsonArray ?: return fallback
        return array.mapNotNull { it.asStringOrNull() }
    }
}
