/*
 * Holds the one ambient speech line shown on the HUD, along with its wall-clock expiry, in static
 * fields shared by every caller. show sets a line directly. tick asks the status tracker for a new
 * line once the current one has lapsed. currentLine drops an expired line before returning it.
 * Each new line also starts a listening portrait reaction for the same duration.
 */
package com.renrevik.nekomusume.client.gui.hud;

import com.renrevik.nekomusume.client.ambient.AmbientSpeechLine;
import com.renrevik.nekomusume.client.gui.portrait.ClientPortraitReactionRuntime;
import com.renrevik.nekomusume.client.status.ClientPlayerStatusTracker;

import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

public final class ClientAmbientSpeechState {
    private static Component currentLine = null;
    private static long currentLineUntilMillis = 0L;

    private ClientAmbientSpeechState() {
    }

    public static void show(String line, int durationSeconds) {
        if (line == null || line.isBlank()) {
            clear();
            return;
        }
        currentLine = Component.literal(line);
        // Zero or negative durations are raised to one second, so a duration of 0 still shows the
        // line for 1000 ms.
        int safeDuration = Math.max(1, durationSeconds);
        currentLineUntilMillis = System.currentTimeMillis() + safeDuration * 1000L;
        ClientPortraitReactionRuntime.showAmbientSpeech(safeDuration);
    }

    public static void tick(Minecraft minecraft) {
        long now = System.currentTimeMillis();
        // An unexpired line blocks selection, so the tracker is only asked for a new line when
        // none is showing or the current one has expired.
        if (currentLine != null && now <= currentLineUntilMillis) {
            return;
        }
        currentLine = null;
        ClientPlayerStatusTracker.selectAmbientSpeech(minecraft, now)
                .ifPresent(line -> showSelectedLine(line));
    }

    public static Optional<Component> currentLine() {
        long now = System.currentTimeMillis();
        if (currentLine != null && now > currentLineUntilMillis) {
            currentLine = null;
            currentLineUntilMillis = 0L;
        }
        return Optional.ofNullable(currentLine);
    }

    public static void clear() {
        currentLine = null;
        currentLineUntilMillis = 0L;
    }

    private static void showSelectedLine(AmbientSpeechLine line) {
        // The duration here comes straight from the selected line, and the portrait reaction is
        // given the same number of seconds.
        currentLine = line.component().copy();
        currentLineUntilMillis = System.currentTimeMillis() + line.durationSeconds() * 1000L;
        ClientPortraitReactionRuntime.showAmbientSpeech(line.durationSeconds());
    }
}
