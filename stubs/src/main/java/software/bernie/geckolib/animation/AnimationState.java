// Stand-in for GeckoLib's per-frame animation state handed to a controller's handler.
package software.bernie.geckolib.animation;

import software.bernie.geckolib.animatable.GeoAnimatable;

public class AnimationState<T extends GeoAnimatable> {
    private final AnimationController<T> controller;

    public AnimationState(AnimationController<T> controller) {
        this.controller = controller;
    }

    public AnimationController<T> getController() {
        return controller;
    }
}
