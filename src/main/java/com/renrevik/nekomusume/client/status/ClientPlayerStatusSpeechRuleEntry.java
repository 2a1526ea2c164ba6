/*
 * A speech rule with its registration sequence number, which breaks ties in priority.
 */
package com.renrevik.nekomusume.client.status;

import com.renrevik.nekomusume.client.ambient.AmbientSpeechRule;

public record ClientPlayerStatusSpeechRuleEntry(
        AmbientSpeechRule rule,
        long order
) {
}
