/*
 * Keeps a conversation log as one JSON object per line in a session file, plus a separately stored
 * summary, and mirrors both in memory. The constructor loads both files. After that, append writes
 * a line to disk before adding the record to the in-memory list, and all reads are served from
 * memory. Every public method is synchronized on the store, so revision numbering and the list
 * stay in step across threads. MemoryJson handles conversion to and from text.
 */
package com.renrevik.nekomusume.common.memory

import java.io.IOException
import java.nio.charset.StandardCharsets
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.StandardOpenOption

class JsonlConversationStore(
    private val sessionFile: Path,
    private val summaryFile: Path
) : ConversationStore {
    private val records = mutableListOf<ConversationRecord>()
    private var summary = MemorySummary.EMPTY
    /**
     * Highest revision seen. After load it is the maximum over the file's records rather than the
     * last one, so a file with records out of order still yields new numbers above all of them.
     */
    private var latestRevision = 0L

    init {
        load()
    }

    @Synchronized
    override fun append(record: ConversationRecord): ConversationRecord {
        // Revisions are assigned here, and any revision on the incoming record is ignored: with
        // latestRevision 7 the stored copy gets 8.
        val stored = record.withRevision(latestRevision + 1L)
        // The disk write happens before the list and counter change, so if it throws
        // IllegalStateException the in-memory state is left as it was.
        appendLine(stored)
        records.add(stored)
        latestRevision = stored.revision
        return stored
    }

    @Synchronized
    override fun latestRevision(): Long = latestRevision

    @Synchronized
    override fun readAfter(revisionExclusive: Long, limit: Int): List<ConversationRecord> {
        val filtered = records.asSequence().filter { it.revision > revisionExclusive }
        // A limit of zero or below means no limit; with revisions 1..5, readAfter(2, 2) gives
        // revisions 3 and 4.
        return if (limit > 0) filtered.take(limit).toList() else filtered.toList()
    }

    @Synchronized
    override fun readRange(
        startRevisionInclusive: Long,
        endRevisionInclusive: Long
    ): List<ConversationRecord> {
        // When start is greater than end the range is empty and so is the result.
        return records.filter {
            it.revision in startRevisionInclusive..endRevisionInclusive
        }
    }

    @Synchronized
    override fun recent(limit: Int): List<ConversationRecord> {
        if (limit <= 0 || records.isEmpty()) {
            return emptyList()
        }
        // If limit exceeds the record count, takeLast returns every record.
        return records.takeLast(limit).toList()
    }

    @Synchronized
    override fun currentSummary(): MemorySummary = summary

    @Synchronized
    override fun commitSummary(summary: MemorySummary, expectedCompactedUntilRevision: Long): Boolean {
        // Reject summaries that would move backwards or cover revisions that do not exist yet.
        if (expectedCompactedUntilRevision < this.summary.compactedUntilRevision) {
            return false
        }
        // With latestRevision 10 and a current compactedUntilRevision of 4, any expected value
        // from 4 to 10 is accepted, including 4 itself.
        if (expectedCompactedUntilRevision > latestRevision) {
            return false
        }
        // The stored compaction point is always the checked argument and overrides whatever the
        // passed summary carried; memory is updated before the file is written.
        this.summary = summary.withCompactedUntilRevision(expectedCompactedUntilRevision)
        writeSummary()
        return true
    }

    private fun load() {
        ensureParent(sessionFile)
        ensureParent(summaryFile)
        if (Files.exists(sessionFile)) {
            // Blank lines are skipped, and recordFromJson fills absent fields with defaults
            // instead of failing.
            Files.readAllLines(sessionFile, StandardCharsets.UTF_8)
                .asSequence()
                .filter { it.isNotBlank() }
                .map { MemoryJson.recordFromJson(it) }
                .forEach {
                    records.add(it)
                    latestRevision = maxOf(latestRevision, it.revision)
                }
        }
        if (Files.exists(summaryFile)) {
            // A missing or blank summary file leaves summary as MemorySummary.EMPTY.
            val json = String(Files.readAllBytes(summaryFile), StandardCharsets.UTF_8)
            if (json.isNotBlank()) {
                summary = MemoryJson.summaryFromJson(json)
            }
        }
    }

    private fun appendLine(record: ConversationRecord) {
        try {
            ensureParent(sessionFile)
            // Opens the file on each call in append mode and creates it if absent; use closes the
            // writer, and with it flushes the writer, every time.
            Files.newBufferedWriter(
                sessionFile,
                StandardCharsets.UTF_8,
                StandardOpenOption.CREATE,
                StandardOpenOption.APPEND
            ).use { writer ->
                writer.write(MemoryJson.recordToJson(record))
                writer.newLine()
            }
        } catch (exception: IOException) {
            throw IllegalStateException("Failed to append conversation record.", exception)
        }
    }

    private fun writeSummary() {
        try {
            ensureParent(summaryFile)
            // Rewrites the whole summary file, truncating its previous contents.
            Files.write(
                summaryFile,
                MemoryJson.summaryToJson(summary).toByteArray(StandardCharsets.UTF_8),
                StandardOpenOption.CREATE,
                StandardOpenOption.TRUNCATE_EXISTING
            )
        } catch (exception: IOException) {
            throw IllegalStateException("Failed to write memory summary.", exception)
        }
    }

    private fun ensureParent(file: Path) {
        val parent = file.parent
        if (parent != null) {
            // createDirectories does nothing if the directory already exists; a bare file name has
            // no parent and needs none.
            Files.createDirectories(parent)
        }
    }
}
