package com.renrevik.nekomusume.client.portrait.appearance;

/**
 * Playback choices for sprite sheets: LOOP, or HOLD_LAST as parsed from hold_last, once or
 * play_once.
 */
public enum PortraitPlaybackMode {
    LOOP,
    HOLD_LAST
}
