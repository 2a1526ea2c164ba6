/*
 * The two choices an ambient result can carry: staying silent or speaking.
 */
package com.renrevik.nekomusume.common.ambient

enum class CompanionAmbientAction {
    SILENT,
    SPEAK
}
