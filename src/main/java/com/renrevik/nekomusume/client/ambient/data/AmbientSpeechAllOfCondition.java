/*
 * Logical AND over a copied list of child conditions that stops at the first failing term; an
 * empty list always matches, since no term can fail.
 */
package com.renrevik.nekomusume.client.ambient.data;

import com.renrevik.nekomusume.client.ambient.AmbientSpeechContext;

import java.util.List;
import java.util.Objects;

public record AmbientSpeechAllOfCondition(List<AmbientSpeechRuleCondition> terms) implements AmbientSpeechRuleCondition {
	public AmbientSpeechAllOfCondition {
		terms = List.copyOf(Objects.requireNonNull(terms, "terms"));
	}

	@Override
	public boolean matches(AmbientSpeechContext context) {
		for (AmbientSpeechRuleCondition term : this.terms) {
			if (!term.matches(context)) {
				return false;
			}
		}
		return true;
	}
}
