/*
 * Holds a companion persona's preferences as an immutable data class, where each constructor
 * default also defines the shared default profile.
 */
package com.renrevik.nekomusume.common.persona

import kotlin.jvm.JvmField

/** 陪伴倾向；亲密表达默认关闭。 */
data class CompanionPersonaProfile(
    val nickname: String = "",
    val closeness: String = "natural",
    val tone: String = "gentle",
    val verbosity: String = "quiet",
    val allowIntimateExpression: Boolean = false,
    val allowTeasing: Boolean = true,
    val allowProactiveCare: Boolean = true,
    val requireApprovalForStableMemory: Boolean = true,
) {
    companion object {
        /**
         * A static field for Java callers, built with every default, so intimate expression is off
         * and stable memory needs approval.
         */
        @JvmField val DEFAULT = CompanionPersonaProfile()
    }
}
