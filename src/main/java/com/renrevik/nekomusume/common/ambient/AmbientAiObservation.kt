/*
 * Captures one moment of ambient game context and renders it as a labelled plain-text block.
 */
package com.renrevik.nekomusume.common.ambient

data class AmbientAiObservation(
    val timestampMillis: Long,
    val playerBehavior: String = "",
    val environment: String = "",
    val playerStatus: String = "",
    val extraContext: String = ""
) {
    /**
     * Joins the lines with newlines; a blank field prints as unknown, except a blank extra
     * context, which prints as none.
     */
    fun toSnapshot(): String = listOf(
        "Ambient observation:",
        "- timestampMillis: $timestampMillis",
        "- player behavior: ${playerBehavior.ifBlank { "unknown" }}",
        "- environment: ${environment.ifBlank { "unknown" }}",
        "- player status: ${playerStatus.ifBlank { "unknown" }}",
        "- extra context: ${extraContext.ifBlank { "none" }}"
    ).joinToString("\n")
}
