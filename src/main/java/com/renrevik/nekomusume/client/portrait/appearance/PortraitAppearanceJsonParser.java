/*
 * Turns one appearance JSON object into a PortraitAppearanceDefinition: the optional sprite_sheet,
 * player_skin and geo_model objects each go to their own parser, and at least one must be present.
 * Missing required fields, wrong types, unknown playback names or bad resource locations throw,
 * and the loader records that as an error for the file. Several numeric fields default from
 * others, so short files stay valid.
 */
package com.renrevik.nekomusume.client.portrait.appearance;

import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.util.Locale;
import java.util.Objects;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.GsonHelper;

public final class PortraitAppearanceJsonParser {
    private PortraitAppearanceJsonParser() {
    }

    public static PortraitAppearanceDefinition parseAppearance(ResourceLocation id, JsonObject object) {
        Objects.requireNonNull(id, "id");
        // state defaults to the id path; it is passed on raw and the record normalizes it.
        String state = GsonHelper.getAsString(object, "state", id.getPath());
        // has() checks only the key; a present value that is not an object makes getAsJsonObject
        // throw.
        PortraitSpriteSheetDefinition spriteSheet = object.has("sprite_sheet") ? parseSpriteSheet(GsonHelper.getAsJsonObject(object, "sprite_sheet")) : null;
        PortraitPlayerSkinDefinition playerSkin = object.has("player_skin") ? parsePlayerSkin(GsonHelper.getAsJsonObject(object, "player_skin")) : null;
        // The geo model's default animation name uses the normalized state, e.g. state
        // "happy-face" gives "happy_face", and a blank state gives the id path.
        PortraitGeoModelDefinition geoModel = object.has("geo_model") ? parseGeoModel(GsonHelper.getAsJsonObject(object, "geo_model"), state.isBlank() ? id.getPath() : state.trim().replace('-', '_')) : null;
        // An object with none of the three keys, e.g. only a state, is rejected.
        if (spriteSheet == null && playerSkin == null && geoModel == null) {
            throw new JsonParseException("Portrait appearance " + id + " must define sprite_sheet, player_skin, or geo_model.");
        }
        return new PortraitAppearanceDefinition(id, state, spriteSheet, playerSkin, geoModel);
    }

    public static PortraitSpriteSheetDefinition parseSpriteSheet(JsonObject object) {
        // texture, frame_width, frame_height, columns and rows are required; the getters without
        // defaults throw when one is missing.
        ResourceLocation texture = resource(GsonHelper.getAsString(object, "texture"));
        int frameWidth = GsonHelper.getAsInt(object, "frame_width");
        int frameHeight = GsonHelper.getAsInt(object, "frame_height");
        int columns = GsonHelper.getAsInt(object, "columns");
        int rows = GsonHelper.getAsInt(object, "rows");
        // Texture size defaults to the full grid, e.g. frame_width 256 with 4 columns gives 1024.
        int textureWidth = GsonHelper.getAsInt(object, "texture_width", frameWidth * columns);
        int textureHeight = GsonHelper.getAsInt(object, "texture_height", frameHeight * rows);
        long frameMillis = GsonHelper.getAsLong(object, "frame_millis", 83L);
        String playbackName = GsonHelper.getAsString(object, "playback", "loop");
        // Matching is case-insensitive after trimming, so " Once " selects HOLD_LAST.
        PortraitPlaybackMode playback = switch (playbackName.trim().toLowerCase(Locale.ROOT)) {
            case "loop" -> PortraitPlaybackMode.LOOP;
            case "hold_last", "hold-last", "once", "play_once" -> PortraitPlaybackMode.HOLD_LAST;
            default -> throw new JsonParseException("Unknown portrait sprite playback mode: " + playbackName);
        };

        // Frame steps default to the frame size, frame_count to columns times rows, the source
        // offset to 0 and the final-frame hold to 30000 ms.
        return new PortraitSpriteSheetDefinition(
                texture,
                textureWidth,
                textureHeight,
                GsonHelper.getAsInt(object, "source_x", 0),
                GsonHelper.getAsInt(object, "source_y", 0),
                frameWidth,
                frameHeight,
                GsonHelper.getAsInt(object, "frame_step_x", frameWidth),
                GsonHelper.getAsInt(object, "frame_step_y", frameHeight),
                columns,
                rows,
                GsonHelper.getAsInt(object, "frame_count", columns * rows),
                frameMillis,
                playback,
                GsonHelper.getAsLong(object, "hold_final_frame_millis", 30_000L)
        );
    }

    public static PortraitPlayerSkinDefinition parsePlayerSkin(JsonObject object) {
        // texture is optional and stays null when absent; a non-positive scale is reset to 1.0 by
        // the record.
        ResourceLocation texture = object.has("texture") ? resource(GsonHelper.getAsString(object, "texture")) : null;
        return new PortraitPlayerSkinDefinition(
                texture,
                GsonHelper.getAsBoolean(object, "slim", false),
                GsonHelper.getAsFloat(object, "scale", 1.0F)
        );
    }

    public static PortraitGeoModelDefinition parseGeoModel(JsonObject object, String state) {
        // Each field accepts several key names tried in order, and the first one present wins even
        // if a later alias is also set; model, texture and animation are all required.
        String model = firstString(object, "model", "model_json", "geo", "geo_model");
        String texture = firstString(object, "texture");
        String animation = firstString(object, "animation", "animations", "animation_json");
        return new PortraitGeoModelDefinition(
                resource(model),
                resource(texture),
                resource(animation),
                GsonHelper.getAsString(object, "animation_name", state),
                GsonHelper.getAsFloat(object, "scale", 1.0F)
        );
    }

    /**
     * Throws naming all aliases, e.g. "model/model_json/geo/geo_model", when none is present.
     */
    private static String firstString(JsonObject object, String... names) {
        for (String name : names) {
            if (object.has(name)) {
                return GsonHelper.getAsString(object, name);
            }
        }
        throw new JsonParseException("Missing portrait appearance field: " + String.join("/", names));
    }

    private static ResourceLocation resource(String value) {
        // Invalid text throws ResourceLocationException, which the loader catches per file.
        return ResourceLocation.parse(value);
    }
}
