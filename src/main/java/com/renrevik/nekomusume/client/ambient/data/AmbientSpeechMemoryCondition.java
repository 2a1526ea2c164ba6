/*
 * Leaf condition that tests one client status memory value, recalled at the context's time.
 * Exactly one check decides the result, chosen in a fixed order: presence flag, then numeric
 * range, then the list of accepted values, then the single value. With none of them set, any
 * recalled value matches.
 */
package com.renrevik.nekomusume.client.ambient.data;

import com.renrevik.nekomusume.client.ambient.AmbientSpeechContext;
import com.renrevik.nekomusume.client.status.ClientPlayerStatusMemoryKey;
import com.renrevik.nekomusume.client.status.ClientPlayerStatusTracker;

import java.util.List;
import java.util.Objects;
import java.util.Optional;

public record AmbientSpeechMemoryCondition(
		ClientPlayerStatusMemoryKey<?> key,
		Boolean present,
		Object expectedValue,
		List<Object> expectedValues,
		AmbientSpeechNumberRange range
) implements AmbientSpeechRuleCondition {
	public AmbientSpeechMemoryCondition {
		key = Objects.requireNonNull(key, "key");
		expectedValues = List.copyOf(Objects.requireNonNull(expectedValues, "expectedValues"));
	}

	@Override
	public boolean matches(AmbientSpeechContext context) {
		Optional<?> value = recall(context);
		// When present is set, every other check is ignored, and present=false matches only when
		// nothing is recalled.
		if (this.present != null) {
			return value.isPresent() == this.present;
		}
		if (value.isEmpty()) {
			return false;
		}
		if (this.range != null) {
			// A recalled value that is not a Number fails the range instead of throwing.
			return value.orElseThrow() instanceof Number number && this.range.matches(number);
		}
		if (!this.expectedValues.isEmpty()) {
			return this.expectedValues.stream()
					.anyMatch(expected -> matchesValue(value.orElseThrow(), expected));
		}
		if (this.expectedValue != null) {
			return matchesValue(value.orElseThrow(), this.expectedValue);
		}
		return true;
	}

	public Optional<?> recall(AmbientSpeechContext context) {
		return ClientPlayerStatusTracker.recall(this.key, context.nowMillis());
	}

	public boolean matchesValue(Object actual, Object expected) {
		if (actual instanceof Number actualNumber && expected instanceof Number expectedNumber) {
			// Numbers compare by double value, so an Integer 3 equals a Double 3.0, while other
			// types use equals.
			return Double.compare(actualNumber.doubleValue(), expectedNumber.doubleValue()) == 0;
		}
		return Objects.equals(actual, expected);
	}
}
