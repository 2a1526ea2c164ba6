/*
 * Pairs the result of one game-directory scan with a fingerprint string built from the scanned
 * files; neither part may be null.
 */
package com.renrevik.nekomusume.client.portrait.appearance;

import java.util.Objects;

public record ClientPortraitAppearanceDirectorySnapshot(
        String fingerprint,
        ClientPortraitAppearanceLoadResult result
) {
    public ClientPortraitAppearanceDirectorySnapshot {
        Objects.requireNonNull(fingerprint, "fingerprint");
        Objects.requireNonNull(result, "result");
    }
}
