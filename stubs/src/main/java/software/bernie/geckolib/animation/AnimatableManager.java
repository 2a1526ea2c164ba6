// Stand-in for GeckoLib's animation manager: collects the controllers the animatable registers.
package software.bernie.geckolib.animation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import software.bernie.geckolib.animatable.GeoAnimatable;

public class AnimatableManager<T extends GeoAnimatable> {
    private final List<AnimationController<?>> controllers = new ArrayList<>();

    public AnimatableManager(GeoAnimatable animatable) {
        animatable.registerControllers(new ControllerRegistrar(controllers));
    }

    /**
     * GeckoLib returns a name-keyed map, but this stub gives a read-only list in registration
     * order.
     */
    public List<AnimationController<?>> getAnimationControllers() {
        return Collections.unmodifiableList(controllers);
    }

    public record ControllerRegistrar(List<AnimationController<?>> controllers) {
        public ControllerRegistrar add(AnimationController<?>... added) {
            controllers.addAll(List.of(added));
            return this;
        }
    }
}
