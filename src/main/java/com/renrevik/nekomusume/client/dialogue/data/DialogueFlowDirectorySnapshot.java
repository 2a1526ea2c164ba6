/*
 * Pairs a scanned directory's change fingerprint with the nodes and errors it loaded.
 */
package com.renrevik.nekomusume.client.dialogue.data;

public record DialogueFlowDirectorySnapshot(
        String fingerprint,
        DialogueFlowLoadResult result
) {
}
