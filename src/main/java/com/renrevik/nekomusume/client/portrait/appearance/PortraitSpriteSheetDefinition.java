/*
 * Holds the layout and timing of one animated portrait sprite sheet, and turns elapsed time into a
 * frame index and that index into a source pixel offset in the texture. The constructor validates
 * or clamps every number once, so frameIndex, frameSourceX and frameSourceY can divide and take
 * modulo without more checks. Callers usually pass the result of frameIndex straight to the two
 * offset methods.
 */
package com.renrevik.nekomusume.client.portrait.appearance;

import java.util.Objects;

import net.minecraft.resources.ResourceLocation;

public record PortraitSpriteSheetDefinition(
        ResourceLocation texture,
        int textureWidth,
        int textureHeight,
        int sourceX,
        int sourceY,
        int frameWidth,
        int frameHeight,
        int frameStepX,
        int frameStepY,
        int columns,
        int rows,
        int frameCount,
        long frameMillis,
        PortraitPlaybackMode playback,
        long holdFinalFrameMillis
) {
    /**
     * Sizes, steps and grid counts must be positive or construction throws. The source origin is
     * clamped to zero or more, frameMillis to at least 1 so later divisions are safe, and the
     * final-frame hold to zero or more.
     */
    public PortraitSpriteSheetDefinition {
        Objects.requireNonNull(texture, "texture");
        Objects.requireNonNull(playback, "playback");
        textureWidth = positive(textureWidth, "textureWidth");
        textureHeight = positive(textureHeight, "textureHeight");
        sourceX = Math.max(0, sourceX);
        sourceY = Math.max(0, sourceY);
        frameWidth = positive(frameWidth, "frameWidth");
        frameHeight = positive(frameHeight, "frameHeight");
        frameStepX = positive(frameStepX, "frameStepX");
        frameStepY = positive(frameStepY, "frameStepY");
        columns = positive(columns, "columns");
        rows = positive(rows, "rows");
        // frameCount is clamped between 1 and the number of grid cells. For example, 3 columns by
        // 2 rows with frameCount 10 keeps 6 frames, and a frameCount of 0 becomes 1.
        frameCount = Math.max(1, Math.min(frameCount, columns * rows));
        frameMillis = Math.max(1L, frameMillis);
        holdFinalFrameMillis = Math.max(0L, holdFinalFrameMillis);
    }

    /**
     * A sheet with a single frame always returns 0. With HOLD_LAST, frames play once and the last
     * frame stays up for holdFinalFrameMillis before the cycle restarts. For example, 4 frames at
     * 100 ms with a 500 ms hold give a 900 ms cycle, so 1250 ms maps to 350, which is frame 3, and
     * 1600 ms maps to 700, which is also frame 3 because it falls in the hold. Every other mode
     * loops.
     */
    public int frameIndex(long elapsedMillis) {
        if (frameCount <= 1) {
            return 0;
        }
        if (playback == PortraitPlaybackMode.HOLD_LAST) {
            long animatedDuration = frameMillis * (long) frameCount;
            long cycleDuration = animatedDuration + holdFinalFrameMillis;
            long elapsedInCycle = cycleDuration <= 0L ? elapsedMillis : Math.floorMod(elapsedMillis, cycleDuration);
            if (elapsedInCycle >= animatedDuration) {
                return frameCount - 1;
            }
            return (int) Math.min((long) frameCount - 1L, elapsedInCycle / frameMillis);
        }
        // floorMod keeps the result in range for negative elapsed times. For example, 1250 ms at
        // 100 ms per frame is tick 12, and 12 mod 4 is frame 0.
        return Math.floorMod(elapsedMillis / frameMillis, frameCount);
    }

    /**
     * Frames are read row by row. For example, with 4 columns, frame 5 is column 1, so x is
     * sourceX plus one frameStepX.
     */
    public int frameSourceX(int frameIndex) {
        return sourceX + Math.floorMod(frameIndex, columns) * frameStepX;
    }

    /**
     * With 4 columns, frame 5 is row 1, so y is sourceY plus one frameStepY. Because the
     * constructor caps frameCount at columns times rows, indexes from frameIndex stay inside the
     * grid.
     */
    public int frameSourceY(int frameIndex) {
        return sourceY + (frameIndex / columns) * frameStepY;
    }

    private static int positive(int value, String name) {
        if (value <= 0) {
            throw new IllegalArgumentException(name + " must be positive.");
        }
        return value;
    }
}
