/*
 * Keeps the client's portrait reaction rules and a single timed expression override. Player
 * messages, AI mood results and ambient speech each propose an override with a priority. A
 * proposal replaces the current override unless that one is still live and has strictly higher
 * priority. Overrides expire by wall clock and are reset to neutral only when read after expiry.
 */
package com.renrevik.nekomusume.client.gui.portrait;

import com.renrevik.nekomusume.common.portrait.PortraitReactionClassifier;
import com.renrevik.nekomusume.common.portrait.PortraitReactionEngine;
import com.renrevik.nekomusume.common.portrait.PortraitReactionResult;
import com.renrevik.nekomusume.common.portrait.PortraitReactionRule;

import java.util.List;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicReference;

public final class ClientPortraitReactionRuntime {
    private static final PortraitReactionClassifier PREVIEW_CLASSIFIER = new PortraitReactionClassifier();
    private static final PortraitReactionEngine ENGINE = new PortraitReactionEngine();
    private static final AtomicReference<List<PortraitReactionRule>> RULES = new AtomicReference<>(List.of());
    private static final AtomicReference<PortraitOverride> CURRENT_OVERRIDE = new AtomicReference<>(PortraitOverride.none());
    /**
     * Higher wins: AI mood at 900 beats a player keyword at 700, which beats ambient speech at
     * 300, so ambient speech cannot interrupt a live mood or keyword reaction.
     */
    private static final int PRIORITY_AI_MOOD = 900;
    private static final int PRIORITY_PLAYER_KEYWORD = 700;
    private static final int PRIORITY_AMBIENT_SPEECH = 300;

    private ClientPortraitReactionRuntime() {
    }

    public static void replaceRules(List<PortraitReactionRule> rules) {
        // Stores an immutable copy, clears engine cooldowns and drops any active override, so
        // reactions from the old rules do not outlast a rule change.
        RULES.set(List.copyOf(rules));
        ENGINE.clearCooldowns();
        CURRENT_OVERRIDE.set(PortraitOverride.none());
    }

    public static PortraitReactionResult reactToPlayerMessage(String playerMessage) {
        // The message is classified alone, with a null mood, through the classifier rather than
        // the engine, so no current time is passed in.
        PortraitReactionResult result = PREVIEW_CLASSIFIER.classify(playerMessage, null, RULES.get());
        if (result.matched()) {
            applyOverride(result.getState(), result.getDurationMillis(), PRIORITY_PLAYER_KEYWORD);
        }
        return result;
    }

    public static PortraitReactionResult reactWithAiMood(String playerMessage, String aiMood) {
        PortraitReactionResult result = ENGINE.classify(playerMessage, aiMood, RULES.get(), System.currentTimeMillis());
        if (result.matched()) {
            // The source is compared by its name(), so only a source named AI_MOOD gets the top
            // priority; any other matched source counts as a player keyword.
            int priority = result.getSource().name().equals("AI_MOOD") ? PRIORITY_AI_MOOD : PRIORITY_PLAYER_KEYWORD;
            applyOverride(result.getState(), result.getDurationMillis(), priority);
        }
        return result;
    }

    public static Optional<String> currentStateOverride() {
        PortraitOverride override = CURRENT_OVERRIDE.get();
        // An expired override reads as empty. compareAndSet resets it only if no newer override
        // was stored in the meantime.
        if (override.expiresAtMillis() <= System.currentTimeMillis()) {
            CURRENT_OVERRIDE.compareAndSet(override, PortraitOverride.none());
            return Optional.empty();
        }
        return Optional.of(override.stateId());
    }

    public static Optional<PortraitExpression> currentExpressionOverride() {
        return currentStateOverride().flatMap(PortraitExpression::fromStateId);
    }

    public static void showAmbientSpeech(int durationSeconds) {
        applyOverride(
                PortraitExpression.LISTEN.stateId(),
                Math.max(1, durationSeconds) * 1000L,
                PRIORITY_AMBIENT_SPEECH
        );
    }

    private static void applyOverride(String stateId, long durationMillis, int priority) {
        String normalizedStateId = normalizeStateId(stateId);
        if (normalizedStateId.isBlank()) {
            return;
        }
        long now = System.currentTimeMillis();
        // Durations below 250 ms are raised to 250 ms.
        long expiresAtMillis = now + Math.max(250L, durationMillis);
        CURRENT_OVERRIDE.updateAndGet(current -> {
            // Equal priority replaces, and an expired override is always replaced. For example, a
            // live 900 mood stays when ambient speech at 300 arrives, but a new 700 keyword
            // replaces a live 700 keyword.
            if (current.expiresAtMillis() > now && current.priority() > priority) {
                return current;
            }
            return new PortraitOverride(normalizedStateId, expiresAtMillis, priority);
        });
    }

    private static String normalizeStateId(String stateId) {
        // Hyphens become underscores, so "wave-hello" is stored as "wave_hello".
        return stateId == null ? "" : stateId.trim().replace('-', '_');
    }

    private record PortraitOverride(String stateId, long expiresAtMillis, int priority) {
        static PortraitOverride none() {
            // Its expiry of 0 makes it always count as expired, so it never blocks a new override.
            return new PortraitOverride(PortraitExpression.NEUTRAL.stateId(), 0L, 0);
        }
    }
}
