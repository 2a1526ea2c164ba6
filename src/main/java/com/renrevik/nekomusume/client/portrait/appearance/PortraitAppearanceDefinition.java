/*
 * Describes one portrait appearance by id and state, with any mix of sprite sheet, player skin and
 * geo model, each also exposed through an Optional because an absent part is null.
 */
package com.renrevik.nekomusume.client.portrait.appearance;

import java.util.Objects;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;

public record PortraitAppearanceDefinition(
        ResourceLocation id,
        String state,
        PortraitSpriteSheetDefinition spriteSheet,
        PortraitPlayerSkinDefinition playerSkin,
        PortraitGeoModelDefinition geoModel
) {
    public PortraitAppearanceDefinition {
        Objects.requireNonNull(id, "id");
        // A null or blank state falls back to the id path, e.g. example:happy gives "happy";
        // otherwise trimming and '-' to '_' match the reloader's lookup key.
        state = state == null || state.isBlank() ? id.getPath() : state.trim().replace('-', '_');
    }

    public Optional<PortraitSpriteSheetDefinition> spriteSheetDefinition() {
        return Optional.ofNullable(spriteSheet);
    }

    public Optional<PortraitPlayerSkinDefinition> playerSkinDefinition() {
        return Optional.ofNullable(playerSkin);
    }

    public Optional<PortraitGeoModelDefinition> geoModelDefinition() {
        return Optional.ofNullable(geoModel);
    }
}
