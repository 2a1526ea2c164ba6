/*
 * Declares the single operation that turns a context pack into an ambient companion result.
 */
package com.renrevik.nekomusume.common.ai

import com.renrevik.nekomusume.common.ambient.CompanionAmbientResult
import com.renrevik.nekomusume.common.memory.ContextPack

public interface AiAmbientService {
    public fun react(contextPack: ContextPack): CompanionAmbientResult
}
