// Stand-in for GeckoLib's baked model: only the model resource it was baked from (no bones, nothing is drawn).
package software.bernie.geckolib.cache.object;

import net.minecraft.resources.ResourceLocation;

public record BakedGeoModel(ResourceLocation resource) {
}
