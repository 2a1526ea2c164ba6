package com.renrevik.nekomusume.client.ambient;

import java.util.Optional;

import net.minecraft.resources.ResourceLocation;

/**
 * Rule for ambient speech. A rule accepts a context and returns a line or empty.
 *
 * <p>See {@link com.renrevik.nekomusume.client.ambient.data.AmbientSpeechRuleJsonParser}
 * for the basic implementation of this rule system and how to define it by json.
 */
public interface AmbientSpeechRule {
	/**
	 * @return id of this rule. e.g. loaded rules from JSON data are identified
	 * by their ResourceLocation.
	 */
	ResourceLocation id();

	/**
	 * @return priority of this rule
	 */
	int priority();

	/**
	 * Rule-level condition. Keep this checking cheap.
	 *
	 * @param context A {@link AmbientSpeechContext} wrapper for easier usage
	 * @return boolean for pass
	 */
	boolean canUse(AmbientSpeechContext context);

	/**
	 * Picks one line to display.
	 *
	 * @param context A {@link AmbientSpeechContext} wrapper for easier usage
	 * @return the line created by the rule, or empty
	 */
	Optional<AmbientSpeechLine> selectLine(AmbientSpeechContext context);
}
