/*
 * Contract for screening records and summaries; filterRecord's result is nullable, while
 * filterSummary's is not.
 */
package com.renrevik.nekomusume.common.memory

interface MemoryPrivacyFilter {
    fun filterRecord(record: ConversationRecord): ConversationRecord?

    fun filterSummary(summary: MemorySummary): MemorySummary

    fun filterRecords(records: List<ConversationRecord>): List<ConversationRecord>
}
