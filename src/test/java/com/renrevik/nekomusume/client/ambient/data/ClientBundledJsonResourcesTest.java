/*
 * Checks that listing one bundled asset directory ignores the spaces and slashes around the path.
 * It returns every JSON file in that directory sorted by id, and each entry can open its content.
 */
package com.renrevik.nekomusume.client.ambient.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import org.junit.jupiter.api.Test;

class ClientBundledJsonResourcesTest {
    @Test
    void listsTheBundledJsonOfOneDirectorySortedById() throws Exception {
        List<ClientBundledJsonResources.Entry> entries = ClientBundledJsonResources.list(" /ambient_speech_rules/ ");
        // Thirteen files: lava sorts before lava_low_health as a string prefix, and underground is
        // the last one.
        assertEquals(13, entries.size());
        assertEquals("nekomusume:lava", entries.get(0).id().toString());
        assertEquals("nekomusume:lava_low_health", entries.get(1).id().toString());
        assertEquals("ambient_speech_rules/underground.json", entries.get(12).assetPath());
        // try-with-resources closes the stream even when the assertion fails.
        try (InputStream input = entries.get(0).open()) {
            assertTrue(new String(input.readAllBytes(), StandardCharsets.UTF_8).contains("ambient.nekomusume."));
        }
    }
}
