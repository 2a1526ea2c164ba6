// Stand-in for GeckoLib's animation builder: the named stages to play, in order.
package software.bernie.geckolib.animation;

import java.util.ArrayList;
import java.util.List;

public final class RawAnimation {
    private final List<String> stages = new ArrayList<>();

    private RawAnimation() {
    }

    public static RawAnimation begin() {
        return new RawAnimation();
    }

    public RawAnimation thenLoop(String animationName) {
        stages.add(animationName);
        return this;
    }

    @Override
    public String toString() {
        return String.join(",", stages);
    }
}
