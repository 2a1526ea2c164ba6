/*
 * Contract for assembling a ContextPack. Callers pass the persona, mind, snapshot and contract,
 * and implementations supply the summary and recent turns.
 */
package com.renrevik.nekomusume.common.memory

import com.renrevik.nekomusume.common.companion.CompanionMind
import com.renrevik.nekomusume.common.persona.CompanionPersonaProfile

interface ContextPackBuilder {
    fun build(
        persona: CompanionPersonaProfile,
        mind: CompanionMind,
        currentGameSnapshot: String,
        outputContract: String
    ): ContextPack
}
