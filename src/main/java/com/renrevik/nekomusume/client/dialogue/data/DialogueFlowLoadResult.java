package com.renrevik.nekomusume.client.dialogue.data;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public record DialogueFlowLoadResult(
        Map<ResourceLocation, DialogueFlowNode> nodes,
        List<String> errors
) {
    /**
     * These are immutable copies. The LinkedHashMap copy keeps the caller's iteration order, and
     * a null error message throws.
     */
    public DialogueFlowLoadResult {
        nodes = Collections.unmodifiableMap(new LinkedHashMap<>(nodes));
        errors = List.copyOf(errors);
    }

    public static DialogueFlowLoadResult empty() {
        return new DialogueFlowLoadResult(Map.of(), List.of());
    }
}
