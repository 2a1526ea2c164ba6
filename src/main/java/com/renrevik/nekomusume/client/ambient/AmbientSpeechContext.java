/*
 * Holds one timestamp so every status lookup in a selection pass reads the client status tracker
 * at the same instant, and supplies random index picks for choosing among lines.
 */
package com.renrevik.nekomusume.client.ambient;

import com.renrevik.nekomusume.client.status.ClientPlayerStatusMemoryKey;
import com.renrevik.nekomusume.client.status.ClientPlayerStatusTracker;

import java.util.Optional;
import java.util.concurrent.ThreadLocalRandom;

/**
 * Read-only context available to ambient speech rules during selection.
 */
public final class AmbientSpeechContext {
	private final long nowMillis;

	private AmbientSpeechContext(long nowMillis) {
		this.nowMillis = nowMillis;
	}

	public static AmbientSpeechContext from(long nowMillis) {
		return new AmbientSpeechContext(nowMillis);
	}

	public long nowMillis() {
		return this.nowMillis;
	}

	public <T> Optional<T> status(ClientPlayerStatusMemoryKey<T> key) {
		return ClientPlayerStatusTracker.recall(key, this.nowMillis);
	}

	public int selectIndex(int size) {
		// A size of zero or less yields 0 instead of the exception nextInt would throw.
		if (size <= 0) {
			return 0;
		}
		return ThreadLocalRandom.current().nextInt(size);
	}
}
