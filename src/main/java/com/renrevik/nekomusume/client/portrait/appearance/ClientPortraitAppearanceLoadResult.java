/*
 * Immutable outcome of one load: appearances by id plus error messages, with empty() as the value
 * before any load has run.
 */
package com.renrevik.nekomusume.client.portrait.appearance;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import net.minecraft.resources.ResourceLocation;

public record ClientPortraitAppearanceLoadResult(
        Map<ResourceLocation, PortraitAppearanceDefinition> appearances,
        List<String> errors
) {
    public ClientPortraitAppearanceLoadResult {
        // The LinkedHashMap copy keeps insertion order, which decides which definition wins when
        // the reloader keys them by state.
        appearances = Collections.unmodifiableMap(new LinkedHashMap<>(Objects.requireNonNull(appearances, "appearances")));
        errors = List.copyOf(Objects.requireNonNull(errors, "errors"));
    }

    public static ClientPortraitAppearanceLoadResult empty() {
        return new ClientPortraitAppearanceLoadResult(Map.of(), List.of());
    }
}
