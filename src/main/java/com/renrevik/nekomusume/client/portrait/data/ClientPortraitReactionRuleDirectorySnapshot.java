/*
 * Pairs a load result with a string fingerprint that identifies the directory contents it was
 * built from.
 */
package com.renrevik.nekomusume.client.portrait.data;

import java.util.Objects;

public record ClientPortraitReactionRuleDirectorySnapshot(String fingerprint, ClientPortraitReactionRuleLoadResult result) {
    public ClientPortraitReactionRuleDirectorySnapshot {
        Objects.requireNonNull(fingerprint, "fingerprint");
        Objects.requireNonNull(result, "result");
    }
}
