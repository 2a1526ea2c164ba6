/*
 * Immutable outcome of a rule load: rules keyed by id in insertion order, plus the error messages
 * collected along the way. merge layers one result over another.
 */
package com.renrevik.nekomusume.client.ambient.data;

import com.renrevik.nekomusume.client.ambient.AmbientSpeechRule;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Stream;

import net.minecraft.resources.ResourceLocation;

/**
 * Result snapshot from loading client ambient speech JSON rules.
 */
public record ClientAmbientSpeechRuleLoadResult(
		Map<ResourceLocation, AmbientSpeechRule> rules,
		List<String> errors
) {
	public ClientAmbientSpeechRuleLoadResult {
		// Copying into a LinkedHashMap before wrapping keeps the caller's iteration order and
		// hides later edits to the caller's map.
		rules = Collections.unmodifiableMap(new LinkedHashMap<>(Objects.requireNonNull(rules, "rules")));
		errors = List.copyOf(Objects.requireNonNull(errors, "errors"));
	}

	public static ClientAmbientSpeechRuleLoadResult empty() {
		return new ClientAmbientSpeechRuleLoadResult(Map.of(), List.of());
	}

	public static ClientAmbientSpeechRuleLoadResult merge(
			ClientAmbientSpeechRuleLoadResult base,
			ClientAmbientSpeechRuleLoadResult overrides
	) {
		Map<ResourceLocation, AmbientSpeechRule> mergedRules = new LinkedHashMap<>(base.rules());
		// Overrides replace base rules with the same id, but a replaced id keeps its base position
		// in iteration order; errors from both are kept, base first.
		mergedRules.putAll(overrides.rules());
		List<String> mergedErrors = Stream.concat(base.errors().stream(), overrides.errors().stream())
				.toList();
		return new ClientAmbientSpeechRuleLoadResult(mergedRules, mergedErrors);
	}
}
