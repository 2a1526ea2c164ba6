/*
 * Pairs a rule entry with the line it produced, so selection can apply that rule's cooldown.
 */
package com.renrevik.nekomusume.client.status;

import com.renrevik.nekomusume.client.ambient.AmbientSpeechLine;

public record ClientPlayerStatusRuleCandidate(
        ClientPlayerStatusSpeechRuleEntry entry,
        AmbientSpeechLine line
) {
}
