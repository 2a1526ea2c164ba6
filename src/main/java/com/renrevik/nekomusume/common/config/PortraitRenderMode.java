/*
 * Lists the three portrait rendering choices stored by the renderMode option.
 */
package com.renrevik.nekomusume.common.config;

public enum PortraitRenderMode {
    TWO_D_SPRITESHEET,
    THREE_D_PLAYER_SKIN,
    THREE_D_GEO_MODEL
}
