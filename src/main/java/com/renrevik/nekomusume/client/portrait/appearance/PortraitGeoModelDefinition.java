package com.renrevik.nekomusume.client.portrait.appearance;

import java.util.Objects;

import net.minecraft.resources.ResourceLocation;

/**
 * A GeckoLib model, texture and animation file, the animation played from it, and a size factor.
 */
public record PortraitGeoModelDefinition(
        ResourceLocation model,
        ResourceLocation texture,
        ResourceLocation animation,
        String animationName,
        float scale
) {
    public PortraitGeoModelDefinition {
        Objects.requireNonNull(model, "model");
        Objects.requireNonNull(texture, "texture");
        Objects.requireNonNull(animation, "animation");
        // A null name becomes blank, which the renderer treats as no animation; zero or negative
        // scale becomes 1.0, as for player skins.
        animationName = animationName == null ? "" : animationName.trim();
        scale = scale <= 0.0F ? 1.0F : scale;
    }
}
