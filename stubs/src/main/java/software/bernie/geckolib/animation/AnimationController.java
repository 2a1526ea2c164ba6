// Stand-in for GeckoLib's animation controller: asks its handler each frame which animation to play.
package software.bernie.geckolib.animation;

import software.bernie.geckolib.animatable.GeoAnimatable;

public class AnimationController<T extends GeoAnimatable> {
    private final AnimationStateHandler<T> stateHandler;
    private RawAnimation currentAnimation;

    public AnimationController(T animatable, String name, int transitionTickTime, AnimationStateHandler<T> animationHandler) {
        this.stateHandler = animationHandler;
    }

    public void setAnimation(RawAnimation rawAnimation) {
        this.currentAnimation = rawAnimation;
    }

    /**
     * Runs the handler for one frame and returns the animation it chose, or null when it stopped.
     */
    public RawAnimation process() {
        PlayState playState = stateHandler.handle(new AnimationState<>(this));
        return playState == PlayState.STOP ? null : currentAnimation;
    }

    @FunctionalInterface
    public interface AnimationStateHandler<A extends GeoAnimatable> {
        PlayState handle(AnimationState<A> state);
    }
}
