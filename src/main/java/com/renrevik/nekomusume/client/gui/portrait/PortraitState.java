/*
 * Immutable snapshot of what a portrait shows: a state id, the built-in expression used when the
 * id has no appearance of its own, a talking flag and when the animation began.
 */
package com.renrevik.nekomusume.client.gui.portrait;

public record PortraitState(String stateId, PortraitExpression fallbackExpression, boolean talking, long animationStartedAtMillis) {
    public PortraitState(String stateId, boolean talking, long animationStartedAtMillis) {
        // Ids that match no built-in expression, such as configured or override ids, use NEUTRAL
        // as their fallback.
        this(stateId, PortraitExpression.fromStateId(stateId).orElse(PortraitExpression.NEUTRAL), talking, animationStartedAtMillis);
    }

    public PortraitState(PortraitExpression expression, boolean talking) {
        this(expression.stateId(), expression, talking, System.currentTimeMillis());
    }

    /**
     * Alias for the fallback expression, not an expression derived from the state id.
     */
    public PortraitExpression expression() {
        return fallbackExpression;
    }

    public static PortraitState neutral() {
        return new PortraitState(PortraitExpression.NEUTRAL, false);
    }
}
