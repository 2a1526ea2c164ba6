/*
 * Decides each frame which portrait state to show and tracks when that state began. The checks run
 * in order: low health gives worried, then an active reaction override, then listening after
 * recent input, then a sleepy window on a fixed cycle of game time, then the configured default. A
 * single resolver must be reused across frames, because the animation start time carries over
 * between calls.
 */
package com.renrevik.nekomusume.client.gui.portrait;

import com.renrevik.nekomusume.common.config.NekomusumeConfig;

import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;

public final class PortraitStateResolver {
    /**
     * 2400 ticks, which is two minutes at 20 ticks per second. The sleepy state fills the first
     * 220 ticks of each cycle.
     */
    private static final long SLEEPY_CYCLE_TICKS = 20L * 120L;
    private static final long SLEEPY_WINDOW_TICKS = 220L;

    private String previousStateId = PortraitExpression.NEUTRAL.stateId();
    private long animationStartedAtMillis = System.currentTimeMillis();

    public PortraitState resolve(Minecraft minecraft, boolean recentPlayerInput) {
        return stateFor(stateIdFor(minecraft, recentPlayerInput), recentPlayerInput);
    }

    private String stateIdFor(Minecraft minecraft, boolean recentPlayerInput) {
        LocalPlayer player = minecraft == null ? null : minecraft.player;
        // The threshold is 30% of maximum health, but never below 4. With a maximum of 20 this is
        // 6, and with a maximum of 10 it is 4.
        if (player != null && player.getHealth() <= Math.max(4.0f, player.getMaxHealth() * 0.30f)) {
            return PortraitExpression.WORRIED.stateId();
        }

        Optional<String> stateOverride = ClientPortraitReactionRuntime.currentStateOverride();
        if (stateOverride.isPresent()) {
            return stateOverride.get();
        }

        if (recentPlayerInput) {
            return PortraitExpression.LISTEN.stateId();
        }

        if (minecraft != null && minecraft.level != null && minecraft.level.getGameTime() % SLEEPY_CYCLE_TICKS < SLEEPY_WINDOW_TICKS) {
            return PortraitExpression.SLEEPY.stateId();
        }

        return defaultStateId();
    }

    /**
     * The talking flag is the recent-input flag, even when low health or an override picked the
     * state.
     */
    private PortraitState stateFor(String stateId, boolean talking) {
        // The start time resets only when the id changes, so a state that stays the same keeps
        // animating instead of restarting at frame 0.
        if (!stateId.equals(previousStateId)) {
            previousStateId = stateId;
            animationStartedAtMillis = System.currentTimeMillis();
        }
        return new PortraitState(stateId, talking, animationStartedAtMillis);
    }

    private static String defaultStateId() {
        String configured = NekomusumeConfig.PORTRAIT_DEFAULT_STATE.get().trim();
        // A blank configured value falls back to neutral.
        return configured.isEmpty() ? PortraitExpression.NEUTRAL.stateId() : configured;
    }
}
