package com.renrevik.nekomusume.client.portrait.data;

import com.renrevik.nekomusume.common.portrait.PortraitReactionRule;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import net.minecraft.resources.ResourceLocation;

/**
 * Result snapshot from loading portrait reaction rule JSON files.
 */
public record ClientPortraitReactionRuleLoadResult(
        Map<ResourceLocation, PortraitReactionRule> rules,
        List<String> errors
) {
    public ClientPortraitReactionRuleLoadResult {
        // The LinkedHashMap copy keeps the caller's order, which the reloader's merge relies on.
        rules = Collections.unmodifiableMap(new LinkedHashMap<>(Objects.requireNonNull(rules, "rules")));
        errors = List.copyOf(Objects.requireNonNull(errors, "errors"));
    }

    public static ClientPortraitReactionRuleLoadResult empty() {
        return new ClientPortraitReactionRuleLoadResult(Map.of(), List.of());
    }
}
