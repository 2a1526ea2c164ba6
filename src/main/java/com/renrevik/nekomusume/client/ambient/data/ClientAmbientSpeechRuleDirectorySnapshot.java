/*
 * Immutable pairing of a fingerprint string with the load result recorded alongside it; neither
 * may be null.
 */
package com.renrevik.nekomusume.client.ambient.data;

import java.util.Objects;

public record ClientAmbientSpeechRuleDirectorySnapshot(
		String fingerprint,
		ClientAmbientSpeechRuleLoadResult result
) {
	public ClientAmbientSpeechRuleDirectorySnapshot {
		fingerprint = Objects.requireNonNull(fingerprint, "fingerprint");
		result = Objects.requireNonNull(result, "result");
	}
}
