/*
 * Redacts coordinates, server details, player names and multiplayer chat from conversation records
 * and memory summaries; each constructor flag left false turns one redaction on. Records and every
 * summary text field go through the same text rewriting. filterRecords drops whatever filterRecord
 * rejects.
 */
package com.renrevik.nekomusume.common.memory

class DefaultMemoryPrivacyFilter(
    private val allowCoordinates: Boolean = false,
    private val allowServerAddress: Boolean = false,
    private val allowPlayerName: Boolean = false,
    private val allowMultiplayerChat: Boolean = false,
) : MemoryPrivacyFilter {
    override fun filterRecord(record: ConversationRecord): ConversationRecord? {
        // Multiplayer chat events are dropped entirely unless explicitly allowed
        if (!allowMultiplayerChat && record.kind == ConversationRecordKind.SYSTEM_EVENT &&
            containsMarker(record.content, "multiplayer_chat")
        ) return null

        // Only source, content and world key are rewritten; copy carries kind, revision and any
        // other fields over unchanged.
        return record.copy(
            source = filterText(record.source),
            content = filterText(record.content),
            worldKey = filterText(record.worldKey),
        )
    }

    override fun filterSummary(summary: MemorySummary): MemorySummary = summary.copy(
        relationshipSummary = filterText(summary.relationshipSummary),
        recentEpisodeSummary = filterText(summary.recentEpisodeSummary),
        stableFacts = summary.stableFacts.map(::filterText),
        openThreads = summary.openThreads.map(::filterText),
        moodCarryover = filterText(summary.moodCarryover),
        playerPreferences = summary.playerPreferences.map(::filterText),
        manifestationHints = summary.manifestationHints.map(::filterText),
        privacyNotes = summary.privacyNotes.map(::filterText),
    )

    /**
     * Output can be shorter than input when multiplayer chat events are dropped, but the remaining
     * records keep their order.
     */
    override fun filterRecords(records: List<ConversationRecord>): List<ConversationRecord> = records.mapNotNull(::filterRecord)

    private fun filterText(input: String): String {
        var output = input
        // The labelled pass runs first, so "x=10, y=64, z=-5" becomes "x=[redacted], y=[redacted],
        // z=[redacted]" and the triple pass no longer matches it, while a bare "10, 64, -5"
        // becomes "[redacted]".
        if (!allowCoordinates) {
            // Labelled axis values, then bare "a, b, c" coordinate triples
            output = output.replace(Regex("(?i)\\b(x|y|z)\\s*[:=]\\s*-?\\d+(\\.\\d+)?"), "$1=[redacted]")
            output = output.replace(Regex("-?\\d+(\\.\\d+)?\\s*,\\s*-?\\d+(\\.\\d+)?\\s*,\\s*-?\\d+(\\.\\d+)?"), REDACTED)
        }
        if (!allowServerAddress) {
            output = output.replace(Regex("(?i)(server|address|ip)\\s*[:=]\\s*[^\\s,;]+"), "$1=[redacted]")
        }
        if (!allowPlayerName) {
            output = output.replace(Regex("(?i)(player|username|account)\\s*[:=]\\s*[^\\s,;]+"), "$1=[redacted]")
        }
        // This runs after the other passes and blanks the whole string, so any record kind other
        // than a system event, or any summary field, that mentions the marker loses all of its
        // text.
        if (!allowMultiplayerChat && containsMarker(output, "multiplayer_chat")) output = REDACTED
        return output
    }

    /**
     * Only the text is lowercased, so the marker must be passed in lowercase to match.
     */
    private fun containsMarker(text: String, marker: String): Boolean =
        text.lowercase().contains(marker)

    companion object {
        private const val REDACTED = "[redacted]"
    }
}
