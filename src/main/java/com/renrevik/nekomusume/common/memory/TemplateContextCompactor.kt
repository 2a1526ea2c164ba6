/*
 * Builds the next summary from the previous one using fixed text templates, with no model call. It
 * scans records in order, keeps the last player and companion lines, and appends memory candidates
 * to open threads and privacy-related system events to privacy notes. It then returns a copy with
 * a rebuilt recent-episode line and the snapshot's end revision; other fields carry over.
 */
package com.renrevik.nekomusume.common.memory

class TemplateContextCompactor : ContextCompactor {
    override fun compact(snapshot: CompactionSnapshot, previousSummary: MemorySummary): MemorySummary {
        // An empty snapshot returns the previous summary as is, so compactedUntilRevision does not
        // advance.
        if (snapshot.records.isEmpty()) return previousSummary

        val nextOpenThreads = previousSummary.openThreads.toMutableList()
        val nextPrivacyNotes = previousSummary.privacyNotes.toMutableList()
        var lastPlayerLine = ""
        var lastCompanionLine = ""

        snapshot.records.forEach { record ->
            when (record.kind) {
                ConversationRecordKind.PLAYER_MESSAGE -> lastPlayerLine = trimForSummary(record.content)
                ConversationRecordKind.COMPANION_MESSAGE -> lastCompanionLine = trimForSummary(record.content)
                ConversationRecordKind.MEMORY_CANDIDATE -> nextOpenThreads += trimForSummary(record.content)
                ConversationRecordKind.SYSTEM_EVENT -> {
                    // Case-insensitive substring match, so any event text containing "privacy"
                    // qualifies.
                    if (record.content.lowercase().contains("privacy")) {
                        nextPrivacyNotes += trimForSummary(record.content)
                    }
                }
                else -> Unit
            }
        }

        // Both lists keep only their newest 16 entries, so the oldest are dropped first.
        return previousSummary.copy(
            recentEpisodeSummary = buildRecentEpisode(lastPlayerLine, lastCompanionLine, previousSummary.recentEpisodeSummary),
            openThreads = nextOpenThreads.takeLast(16),
            privacyNotes = nextPrivacyNotes.takeLast(16),
            compactedUntilRevision = snapshot.endRevision
        )
    }

    private fun buildRecentEpisode(lastPlayerLine: String, lastCompanionLine: String, fallback: String): String {
        return when {
            lastPlayerLine.isEmpty() && lastCompanionLine.isEmpty() -> fallback
            lastCompanionLine.isEmpty() -> "Recent player message: $lastPlayerLine"
            lastPlayerLine.isEmpty() -> "Recent companion reply: $lastCompanionLine"
            else -> "Recent exchange: player said \"$lastPlayerLine\"; companion replied \"$lastCompanionLine\"."
        }
    }

    private fun trimForSummary(value: String): String {
        val normalized = value.replace('\n', ' ').trim()
        // A 200-character line becomes its first 177 characters plus "...", which is exactly 180.
        return if (normalized.length <= 180) normalized else normalized.take(177) + "..."
    }
}
