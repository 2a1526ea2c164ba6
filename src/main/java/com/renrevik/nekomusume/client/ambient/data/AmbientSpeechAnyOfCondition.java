/*
 * Logical OR over a copied list of child conditions that returns true at the first matching term;
 * an empty list never matches, since no term can succeed.
 */
package com.renrevik.nekomusume.client.ambient.data;

import com.renrevik.nekomusume.client.ambient.AmbientSpeechContext;

import java.util.List;
import java.util.Objects;

public record AmbientSpeechAnyOfCondition(List<AmbientSpeechRuleCondition> terms) implements AmbientSpeechRuleCondition {
	public AmbientSpeechAnyOfCondition {
		terms = List.copyOf(Objects.requireNonNull(terms, "terms"));
	}

	@Override
	public boolean matches(AmbientSpeechContext context) {
		for (AmbientSpeechRuleCondition term : this.terms) {
			if (term.matches(context)) {
				return true;
			}
		}
		return false;
	}
}
