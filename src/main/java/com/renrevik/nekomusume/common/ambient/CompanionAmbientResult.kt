/*
 * Describes a companion's ambient response as an action, mood, optional line and duration; every
 * default amounts to staying silent.
 */
package com.renrevik.nekomusume.common.ambient

import com.renrevik.nekomusume.common.companion.CompanionMood
import java.util.Optional
import kotlin.jvm.JvmField

data class CompanionAmbientResult(
    val action: CompanionAmbientAction = CompanionAmbientAction.SILENT,
    val mood: CompanionMood = CompanionMood.QUIET,
    val line: Optional<String> = Optional.empty(),
    val durationSeconds: Int = 0
) {
    companion object {
        /**
         * JvmField exposes SILENT to Java as a static field, and it equals a result built with all
         * defaults.
         */
        @JvmField
        val SILENT: CompanionAmbientResult = CompanionAmbientResult()
    }
}
