package com.renrevik.nekomusume.client.dialogue.data;

import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public record DialogueFlowLoadResult(
        Map<ResourceLocation, DialogueFlowNode> nodes,
        List<String> errors
) {
    /**
     * These are immutable copies. Map.copyOf drops the caller's LinkedHashMap iteration order, and
     * null keys, values or elements throw.
     */
    public DialogueFlowLoadResult {
        nodes = Map.copyOf(nodes);
        errors = List.copyOf(errors);
    }

    public static DialogueFlowLoadResult empty() {
        return new DialogueFlowLoadResult(Map.of(), List.of());
    }
}
