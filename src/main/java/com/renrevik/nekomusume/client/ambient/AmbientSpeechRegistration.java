/*
 * Holds an immutable copy of a rule list, so later edits to the caller's list are not seen; EMPTY
 * is the shared instance with no rules.
 */
package com.renrevik.nekomusume.client.ambient;

import java.util.List;
import java.util.Objects;

/**
 * Immutable set of ambient speech rules.
 */
public record AmbientSpeechRegistration(List<AmbientSpeechRule> rules) {
	public static final AmbientSpeechRegistration EMPTY = new AmbientSpeechRegistration(List.of());

	public AmbientSpeechRegistration {
		rules = List.copyOf(Objects.requireNonNull(rules, "rules"));
	}

	public static AmbientSpeechRegistration of(List<AmbientSpeechRule> rules) {
		return new AmbientSpeechRegistration(rules);
	}
}
