/*
 * Immutable value pairing a chat component with a display length and a cooldown. The factories
 * reject blank text, and the compact constructor clamps the numbers, so every instance has a
 * nonnull component, at least one second of display and a cooldown of zero or more.
 */
package com.renrevik.nekomusume.client.ambient;

import java.util.Objects;

import net.minecraft.network.chat.Component;

/**
 * One ambient speech line emitted by an ambient rule.
 */
public record AmbientSpeechLine(
		Component component,
		int durationSeconds,
		long cooldownMillis
) {
	public AmbientSpeechLine {
		component = Objects.requireNonNull(component, "component");
		// For example, a duration of 0 or -3 becomes 1, and a cooldown of -500 becomes 0.
		durationSeconds = Math.max(1, durationSeconds);
		cooldownMillis = Math.max(0L, cooldownMillis);
	}

	public static AmbientSpeechLine translation(String translationKey) {
		// Defaults to 6 seconds shown and a 10 000 ms cooldown, the same fallbacks the JSON parser
		// uses when a rule omits them.
		return translation(translationKey, 6, 10_000L);
	}

	public static AmbientSpeechLine translation(String translationKey, int durationSeconds, long cooldownMillis) {
		if (translationKey == null || translationKey.isBlank()) {
			throw new IllegalArgumentException("Ambient speech line translation key cannot be blank.");
		}
		return new AmbientSpeechLine(Component.translatable(translationKey), durationSeconds, cooldownMillis);
	}

	public static AmbientSpeechLine literal(String text, int durationSeconds, long cooldownMillis) {
		if (text == null || text.isBlank()) {
			throw new IllegalArgumentException("Ambient speech line text cannot be blank.");
		}
		return new AmbientSpeechLine(Component.literal(text), durationSeconds, cooldownMillis);
	}

	public static AmbientSpeechLine component(Component component, int durationSeconds, long cooldownMillis) {
		// Stores a copy, so later changes to the caller's component do not reach this line.
		return new AmbientSpeechLine(component.copy(), durationSeconds, cooldownMillis);
	}
}
