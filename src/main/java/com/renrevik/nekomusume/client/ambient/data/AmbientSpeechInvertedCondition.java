/*
 * Negates one nonnull child condition, matching exactly when that child does not; nesting two
 * inversions restores the child's own result.
 */
package com.renrevik.nekomusume.client.ambient.data;

import com.renrevik.nekomusume.client.ambient.AmbientSpeechContext;

import java.util.Objects;

public record AmbientSpeechInvertedCondition(AmbientSpeechRuleCondition term) implements AmbientSpeechRuleCondition {
	public AmbientSpeechInvertedCondition {
		Objects.requireNonNull(term, "term");
	}

	@Override
	public boolean matches(AmbientSpeechContext context) {
		return !this.term.matches(context);
	}
}
