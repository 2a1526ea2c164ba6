/*
 * Tests parsing a single appearance JSON object into a definition. When no state is given, it
 * comes from the id's path. Sprite-sheet texture size and frame count are derived from the grid,
 * and playback names are trimmed and case-insensitive. For the geo model, several alias keys are
 * accepted for each field. Bad or missing fields raise errors whose messages are checked exactly.
 */
package com.renrevik.nekomusume.client.portrait.appearance;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.google.gson.JsonParser;
import net.minecraft.resources.ResourceLocation;
import org.junit.jupiter.api.Test;

class PortraitAppearanceJsonParserTest {
    /**
     * The hyphen in the path becomes an underscore in the default state name.
     */
    private static final ResourceLocation ID = ResourceLocation.fromNamespaceAndPath("mymod", "very-happy");

    private static PortraitAppearanceDefinition parse(String json) {
        return PortraitAppearanceJsonParser.parseAppearance(ID, JsonParser.parseString(json).getAsJsonObject());
    }

    private static String error(String json) {
        // Returns the message of whatever RuntimeException parsing throws.
        return assertThrows(RuntimeException.class, () -> parse(json)).getMessage();
    }

    @Test
    void spriteSheetSizesDeriveFromTheGridAndGeoModelTakesTheFirstKeyName() {
        PortraitAppearanceDefinition sheet = parse("{\"sprite_sheet\": {\"texture\": \"mymod:t.png\", \"frame_width\": 64,"
                + " \"frame_height\": 32, \"columns\": 4, \"rows\": 2, \"playback\": \" Once \", \"source_y\": 5}}");
        assertEquals("very_happy", sheet.state());
        // Texture width 256 is 64 times 4 columns, height 64 is 32 times 2 rows, and there are 8
        // frames from 4 by 2; " Once " maps to HOLD_LAST, and source_y 5 is kept.
        assertEquals(new PortraitSpriteSheetDefinition(ResourceLocation.parse("mymod:t.png"), 256, 64, 0, 5, 64, 32, 64, 32, 4, 2, 8, 83L,
                PortraitPlaybackMode.HOLD_LAST, 30_000L), sheet.spriteSheet());

        // Both "geo" and "model_json" are given; the expected model is b.geo.json, so model_json
        // takes precedence.
        PortraitAppearanceDefinition geo = parse("{\"state\": \"proud\", \"geo_model\": {\"geo\": \"mymod:a.geo.json\","
                + " \"model_json\": \"mymod:b.geo.json\", \"texture\": \"t.png\", \"animations\": \"mymod:a.json\"}}");
        // "t.png" has no namespace and resolves to minecraft:t.png, and the explicit state "proud"
        // is copied into the geo definition.
        assertEquals(new PortraitGeoModelDefinition(ResourceLocation.parse("mymod:b.geo.json"), ResourceLocation.parse("minecraft:t.png"),
                ResourceLocation.parse("mymod:a.json"), "proud", 1.0F), geo.geoModel());
    }

    @Test
    void fieldErrors() {
        // An appearance with no render kind is refused, and the message names its id.
        assertEquals("Portrait appearance mymod:very-happy must define sprite_sheet, player_skin, or geo_model.", error("{\"state\": \"x\"}"));
        // The message lists every accepted alias for the animation field.
        assertEquals("Missing portrait appearance field: animation/animations/animation_json",
                error("{\"geo_model\": {\"model\": \"m\", \"texture\": \"t\"}}"));
        // Shared prefix of an otherwise valid sheet; each case appends the fields under test.
        String sheet = "{\"sprite_sheet\": {\"texture\": \"t\", \"frame_height\": 1, \"columns\": 1, ";
        assertEquals("Unknown portrait sprite playback mode: bounce", error(sheet + "\"frame_width\": 1, \"rows\": 1, \"playback\": \"bounce\"}}"));
        // A zero frame width is refused even when texture_width is given explicitly.
        assertEquals("frameWidth must be positive.", error(sheet + "\"frame_width\": 0, \"rows\": 1, \"texture_width\": 8}}"));
    }
}
