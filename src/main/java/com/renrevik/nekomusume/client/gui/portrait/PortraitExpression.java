/*
 * Lists the portrait expressions, each tied to a sprite-sheet texture named after its state id,
 * with a frame layout and animation timing. The first four use the one-argument defaults of 12
 * frames, 12 columns and 1000 ms. The rest use 72 frames in 24 columns over 3000 ms. Frame indices
 * convert to source pixel offsets within 256 by 512 cells.
 */
package com.renrevik.nekomusume.client.gui.portrait;

import com.renrevik.nekomusume.Nekomusume;

import java.util.Arrays;
import java.util.Locale;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;

public enum PortraitExpression {
    NEUTRAL("neutral"),
    HAPPY("happy"),
    WORRIED("worried"),
    SLEEPY("sleepy"),
    WAVE_HELLO("wave_hello", 72, 24, 3000),
    PAW_CHEER("paw_cheer", 72, 24, 3000),
    BOW("bow", 72, 24, 3000),
    SHY_SWAY("shy_sway", 72, 24, 3000),
    LISTEN("listen", 72, 24, 3000),
    THINKING("thinking", 72, 24, 3000),
    STARTLED("startled", 72, 24, 3000),
    SLEEPY_STRETCH("sleepy_stretch", 72, 24, 3000),
    PROUD("proud", 72, 24, 3000),
    TAIL_SWAY("tail_sway", 72, 24, 3000);

    private static final int FRAME_WIDTH = 256;
    private static final int FRAME_TEXTURE_HEIGHT = 512;
    private static final int DEFAULT_FRAME_COUNT = 12;
    private static final int DEFAULT_ANIMATION_DURATION_MILLIS = 1000;

    private final ResourceLocation texture;
    private final String stateId;
    private final int frameCount;
    private final int frameColumns;
    private final int animationDurationMillis;

    PortraitExpression(final String textureSuffix) {
        this(textureSuffix, DEFAULT_FRAME_COUNT, DEFAULT_FRAME_COUNT, DEFAULT_ANIMATION_DURATION_MILLIS);
    }

    PortraitExpression(final String textureSuffix, final int frameCount, final int frameColumns, final int animationDurationMillis) {
        this.texture = Nekomusume.location("textures/gui/portrait/nekomusume_" + textureSuffix + ".png");
        this.stateId = textureSuffix;
        this.frameCount = frameCount;
        this.frameColumns = frameColumns;
        this.animationDurationMillis = animationDurationMillis;
    }

    public String stateId() {
        return stateId;
    }

    public ResourceLocation texture() {
        return texture;
    }

    public int frameCount() {
        return frameCount;
    }

    public int frameColumns() {
        return frameColumns;
    }

    public int sourceX(int frameIndex) {
        // The column index times the frame width gives x, and floorMod keeps negative indices in
        // range. Frame 30 with 24 columns is column 6, so x = 1536.
        return Math.floorMod(frameIndex, frameColumns) * FRAME_WIDTH;
    }

    public int sourceY(int frameIndex) {
        // The row comes from integer division: frame 30 with 24 columns is row 1, so y = 512.
        return frameIndex / frameColumns * FRAME_TEXTURE_HEIGHT;
    }

    public int animationDurationMillis() {
        return animationDurationMillis;
    }

    public int textureWidth() {
        return FRAME_WIDTH * frameColumns;
    }

    public int textureHeight() {
        // The row count is rounded up. 72 frames over 24 columns gives 3 rows and 1536 px; 12
        // frames over 12 columns gives 1 row and 512 px.
        return FRAME_TEXTURE_HEIGHT * ((frameCount + frameColumns - 1) / frameColumns);
    }

    public static Optional<PortraitExpression> fromStateId(String stateId) {
        // Matches either the enum name, after trimming, turning hyphens into underscores and
        // upper-casing, or the raw state id exactly. For example, " wave-hello" matches
        // WAVE_HELLO. Null or unmatched input yields empty.
        String normalized = stateId == null ? "" : stateId.trim().replace('-', '_').toUpperCase(Locale.ROOT);
        return Arrays.stream(values())
                .filter(expression -> expression.name().equals(normalized) || expression.stateId().equals(stateId))
                .findFirst();
    }
}
