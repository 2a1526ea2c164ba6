package com.renrevik.nekomusume.client.ambient.data;

import com.renrevik.nekomusume.client.ambient.AmbientSpeechContext;

/**
 * Composable condition tree for JSON-authored ambient speech rules.
 *
 * <p>This is the leaves and nodes system of conditions.
 *
 * <p>See {@link com.renrevik.nekomusume.client.ambient.data.AmbientSpeechRuleJsonParser#parseCondition(com.google.gson.JsonObject)}
 * for how conditions are parsed from JSON
 */
public interface AmbientSpeechRuleCondition {
	/**
	 * This is reached through the rule's canUse check, so keep it cheap and free of side effects,
	 * as AmbientSpeechRule asks.
	 */
	boolean matches(AmbientSpeechContext context);
}
