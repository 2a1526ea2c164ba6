/*
 * Holds an optional player-skin texture, a slim flag and a scale, replacing any zero or negative
 * scale with 1.0.
 */
package com.renrevik.nekomusume.client.portrait.appearance;

import java.util.Optional;

import net.minecraft.resources.ResourceLocation;

public record PortraitPlayerSkinDefinition(
        ResourceLocation texture,
        boolean slim,
        float scale
) {
    public PortraitPlayerSkinDefinition {
        scale = scale <= 0.0F ? 1.0F : scale;
    }

    public Optional<ResourceLocation> textureLocation() {
        return Optional.ofNullable(texture);
    }
}
