/*
 * Converts conversation records and memory summaries to and from flat JSON text by hand, without a
 * JSON library. The writers emit each scalar as a quoted string, lists as string arrays and
 * compactedUntilRevision as a bare number. The readers first turn an object into a key-to-text map
 * using a small cursor Parser, then convert each field. Absent or unreadable values become zero,
 * empty text, empty lists or SYSTEM_EVENT. On reading, only the escapes that escape produces are
 * mapped back to control characters.
 */
package com.renrevik.nekomusume.common.memory

object MemoryJson {
    fun recordToJson(record: ConversationRecord): String {
        val builder = StringBuilder()
        builder.append('{')
        // Numbers and booleans are written quoted, e.g. "revision":"8". The reader accepts both
        // quoted and bare forms, since readString and readLiteral both yield text.
        appendField(builder, "revision", record.revision.toString())
        builder.append(',')
        appendField(builder, "time", record.timestampMillis.toString())
        builder.append(',')
        // The enum name is written so that toKind can map it back with valueOf.
        appendField(builder, "kind", record.kind.name)
        builder.append(',')
        appendField(builder, "source", record.source)
        builder.append(',')
        appendField(builder, "privacyLevel", record.privacyLevel)
        builder.append(',')
        appendField(builder, "content", record.content)
        builder.append(',')
        appendField(builder, "worldKey", record.worldKey)
        builder.append(',')
        appendField(builder, "sessionId", record.sessionId)
        builder.append(',')
        appendField(builder, "compacted", record.compacted.toString())
        builder.append('}')
        return builder.toString()
    }

    fun recordFromJson(json: String): ConversationRecord {
        val values = parseObject(json)
        // Absent keys fall back to defaults: revision and time become 0, kind becomes
        // SYSTEM_EVENT, and compacted is true only for the text true in any letter case, with null
        // giving false.
        return ConversationRecord(
            revision = values["revision"].toLongOrZero(),
            timestampMillis = values["time"].toLongOrZero(),
            kind = values["kind"].toKind(),
            source = values["source"].orEmpty(),
            privacyLevel = values["privacyLevel"].orEmpty(),
            content = values["content"].orEmpty(),
            worldKey = values["worldKey"].orEmpty(),
            sessionId = values["sessionId"].orEmpty(),
            compacted = values["compacted"].toBoolean()
        )
    }

    fun summaryToJson(summary: MemorySummary): String {
        val builder = StringBuilder()
        builder.append('{')
        appendField(builder, "relationshipSummary", summary.relationshipSummary)
        builder.append(',')
        appendField(builder, "recentEpisodeSummary", summary.recentEpisodeSummary)
        builder.append(',')
        appendArray(builder, "stableFacts", summary.stableFacts)
        builder.append(',')
        appendArray(builder, "openThreads", summary.openThreads)
        builder.append(',')
        appendField(builder, "moodCarryover", summary.moodCarryover)
        builder.append(',')
        appendArray(builder, "playerPreferences", summary.playerPreferences)
        builder.append(',')
        appendArray(builder, "manifestationHints", summary.manifestationHints)
        builder.append(',')
        appendArray(builder, "privacyNotes", summary.privacyNotes)
        builder.append(',')
        // Written unquoted, so on reading it goes through readLiteral.
        builder.append("\"compactedUntilRevision\":").append(summary.compactedUntilRevision)
        builder.append('}')
        return builder.toString()
    }

    fun summaryFromJson(json: String): MemorySummary {
        val values = parseObject(json)
        // parseArray splits each list field, and a missing field yields an empty list.
        return MemorySummary(
            relationshipSummary = values["relationshipSummary"].orEmpty(),
            recentEpisodeSummary = values["recentEpisodeSummary"].orEmpty(),
            stableFacts = parseArray(values["stableFacts"].orEmpty()),
            openThreads = parseArray(values["openThreads"].orEmpty()),
            moodCarryover = values["moodCarryover"].orEmpty(),
            playerPreferences = parseArray(values["playerPreferences"].orEmpty()),
            manifestationHints = parseArray(values["manifestationHints"].orEmpty()),
            privacyNotes = parseArray(values["privacyNotes"].orEmpty()),
            compactedUntilRevision = values["compactedUntilRevision"].toLongOrZero()
        )
    }

    private fun appendField(
        builder: StringBuilder,
        key: String,
        value: String
    ): StringBuilder {
        return builder
            .append('"')
            .append(escape(key))
            .append("\":\"")
            .append(escape(value))
            .append('"')
    }

    private fun appendArray(
        builder: StringBuilder,
        key: String,
        values: List<String>
    ): StringBuilder {
        // Produces for example "stableFacts":["a","b"]; an empty list gives [].
        builder.append('"').append(escape(key)).append("\":[")
        values.forEachIndexed { index, value ->
            if (index > 0) {
                builder.append(',')
            }
            builder.append('"').append(escape(value)).append('"')
        }
        return builder.append(']')
    }

    private fun parseObject(json: String): Map<String, String> {
        val parser = Parser(json)
        val values = linkedMapOf<String, String>()
        parser.skipWhitespace()
        // Input that does not start with '{' after whitespace yields an empty map, so every field
        // takes its default.
        if (!parser.consume('{')) {
            return values
        }
        // Colons and commas are consumed when present but not required between entries.
        while (!parser.isEnd()) {
            parser.skipWhitespace()
            if (parser.consume('}')) {
                break
            }
            val key = parser.readString()
            parser.skipWhitespace()
            parser.consume(':')
            parser.skipWhitespace()
            // Arrays are kept as raw text and parsed later by parseArray.
            val value = when (parser.peek()) {
                '"' -> parser.readString()
                '[' -> parser.readArrayRaw()
                else -> parser.readLiteral()
            }
            // With duplicate keys, the later value overwrites the earlier one.
            values[key] = value
            parser.skipWhitespace()
            parser.consume(',')
        }
        return values
    }

    private fun parseArray(raw: String): List<String> {
        val parser = Parser(raw)
        val values = ArrayList<String>()
        parser.skipWhitespace()
        // Text that does not start with '[' gives an empty list.
        if (!parser.consume('[')) {
            return values
        }
        while (!parser.isEnd()) {
            parser.skipWhitespace()
            if (parser.consume(']')) {
                break
            }
            // Each element is read as a quoted string.
            values.add(parser.readString())
            parser.skipWhitespace()
            parser.consume(',')
        }
        return values
    }

    private fun String?.toLongOrZero(): Long {
        // Absent or non-numeric text gives 0, e.g. "abc" becomes 0.
        return this?.toLongOrNull() ?: 0L
    }

    private fun String?.toKind(): ConversationRecordKind {
        // valueOf throws for unknown names and runCatching turns that into null, so both unknown
        // and absent kinds become SYSTEM_EVENT.
        return this
            ?.let { runCatching { ConversationRecordKind.valueOf(it) }.getOrNull() }
            ?: ConversationRecordKind.SYSTEM_EVENT
    }

    /**
     * Escapes only backslash, double quote, newline, carriage return and tab; other control
     * characters are written as they are.
     */
    private fun escape(value: String): String {
        val builder = StringBuilder()
        value.forEach { char ->
            when (char) {
                '\\', '"' -> builder.append('\\').append(char)
                '\n' -> builder.append("\\n")
                '\r' -> builder.append("\\r")
                '\t' -> builder.append("\\t")
                else -> builder.append(char)
            }
        }
        return builder.toString()
    }

    /**
     * Forward-only cursor over the text: each read method moves index past what it returns.
     */
    private class Parser(private val value: String) {
        private var index = 0

        fun isEnd(): Boolean = index >= value.length

        /**
         * Returns the NUL character at end of input, so callers can compare without checking
         * bounds.
         */
        fun peek(): Char = if (isEnd()) 0.toChar() else value[index]

        fun consume(expected: Char): Boolean {
            if (peek() != expected) {
                return false
            }
            index++
            return true
        }

        fun skipWhitespace() {
            while (!isEnd() && value[index].isWhitespace()) {
                index++
            }
        }

        /**
         * Returns empty text without moving if the cursor is not on a quote; an unterminated
         * string runs to the end of input.
         */
        fun readString(): String {
            if (!consume('"')) {
                return ""
            }
            val builder = StringBuilder()
            while (!isEnd()) {
                val char = value[index++]
                if (char == '"') {
                    break
                }
                // n, r and t map back to control characters, and any other escaped character, such
                // as a quote or backslash, is taken literally, so escape's output reads back
                // unchanged.
                if (char == '\\' && !isEnd()) {
                    val escaped = value[index++]
                    builder.append(
                        when (escaped) {
                            'n' -> '\n'
                            'r' -> '\r'
                            't' -> '\t'
                            else -> escaped
                        }
                    )
                } else {
                    builder.append(char)
                }
            }
            return builder.toString()
        }

        // Returns the bracketed array text as-is, ignoring brackets inside quoted strings.
        fun readArrayRaw(): String {
            // The cursor starts on '[', so depth becomes 1 at once; ["a]","b"] is returned whole
            // because the ']' inside quotes is skipped.
            val start = index
            var depth = 0
            var inString = false
            var escaped = false
            while (!isEnd()) {
                val char = value[index++]
                // The character after a backslash is skipped, so an escaped quote does not toggle
                // inString.
                if (escaped) {
                    escaped = false
                    continue
                }
                if (char == '\\') {
                    escaped = true
                    continue
                }
                if (char == '"') {
                    inString = !inString
                    continue
                }
                if (inString) {
                    continue
                }
                if (char == '[') {
                    depth++
                }
                if (char == ']') {
                    depth--
                    if (depth == 0) {
                        break
                    }
                }
            }
            // index is just past the closing bracket, so both brackets are included; with
            // unbalanced brackets the rest of the text is returned.
            return value.substring(start, index)
        }

        fun readLiteral(): String {
            val start = index
            // Bare values such as numbers end at the next comma or closing brace and are trimmed
            // of surrounding whitespace.
            while (!isEnd() && value[index] != ',' && value[index] != '}') {
                index++
            }
            return value.substring(start, index).trim()
        }
    }
}
