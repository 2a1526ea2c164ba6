/*
 * Adapts a predicate and a line-producing function into the rule interface, so a rule can be built
 * from lambdas; the JSON parser uses it to wrap a parsed condition tree and a list of lines. The
 * id, condition and factory must be nonnull, while priority is stored as given.
 */
package com.renrevik.nekomusume.client.ambient;

import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;
import java.util.function.Predicate;

import net.minecraft.resources.ResourceLocation;

/**
 * Small helper for code-authored rules.
 *
 * <p>See {@link com.renrevik.nekomusume.client.ambient.data.AmbientSpeechRuleJsonParser#parseRule}
 * for how to implement function using a wrapper like this
 */
public final class SimpleAmbientSpeechRule implements AmbientSpeechRule {
	private final ResourceLocation id;
	private final int priority;
	private final Predicate<AmbientSpeechContext> condition;
	private final Function<AmbientSpeechContext, AmbientSpeechLine> lineFactory;

	public SimpleAmbientSpeechRule(
			ResourceLocation id,
			int priority,
			Predicate<AmbientSpeechContext> condition,
			Function<AmbientSpeechContext, AmbientSpeechLine> lineFactory
	) {
		this.id = Objects.requireNonNull(id, "id");
		this.priority = priority;
		this.condition = Objects.requireNonNull(condition, "condition");
		this.lineFactory = Objects.requireNonNull(lineFactory, "lineFactory");
	}

	@Override
	public ResourceLocation id() {
		return this.id;
	}

	@Override
	public int priority() {
		return this.priority;
	}

	@Override
	public boolean canUse(AmbientSpeechContext context) {
		return this.condition.test(context);
	}

	@Override
	public Optional<AmbientSpeechLine> selectLine(AmbientSpeechContext context) {
		// selectLine checks the condition itself, so a caller that skips canUse still gets empty
		// when the condition fails.
		if (!canUse(context)) {
			return Optional.empty();
		}
		// A factory that returns null yields empty rather than an Optional holding null.
		return Optional.ofNullable(this.lineFactory.apply(context));
	}
}
