/*
 * Holds the outcome of a portrait reaction: state, duration, source and an optional rule id.
 */
package com.renrevik.nekomusume.common.portrait

data class PortraitReactionResult(
    val state: String,
    val durationMillis: Long,
    val source: PortraitReactionSource,
    val ruleId: String = ""
) {
    /**
     * False for NONE or any result with a blank state.
     */
    fun matched(): Boolean = state.isNotBlank()

    companion object {
        @JvmField
        val NONE = PortraitReactionResult("", 0L, PortraitReactionSource.NONE)
    }
}
