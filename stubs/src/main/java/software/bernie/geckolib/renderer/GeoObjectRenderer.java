// Stand-in for GeckoLib's object renderer: runs preRender and the animation controllers, draws nothing,
// and prints one line naming the model, texture and animation it was asked to draw.
package software.bernie.geckolib.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;

import org.joml.Matrix4f;

import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.model.GeoModel;

public class GeoObjectRenderer<T extends GeoAnimatable> {
    private static final int NO_OVERLAY = 0xA0000;
    protected final GeoModel<T> model;
    protected Matrix4f objectRenderTranslations = new Matrix4f();

    public GeoObjectRenderer(GeoModel<T> model) {
        this.model = model;
    }

    public long getInstanceId(T animatable) {
        return animatable.hashCode();
    }

    public RenderType getRenderType(T animatable, ResourceLocation texture, MultiBufferSource bufferSource, float partialTick) {
        return RenderType.entityCutoutNoCull(texture);
    }

    public void render(PoseStack poseStack, T animatable, MultiBufferSource bufferSource, RenderType renderType, VertexConsumer buffer, int packedLight, float partialTick) {
        ResourceLocation modelResource = model.getModelResource(animatable);
        ResourceLocation texture = model.getTextureResource(animatable);
        BakedGeoModel bakedModel = model.getBakedModel(modelResource);
        poseStack.pushPose();
        try {
            // GeckoLib follows preRender by drawing the model into the render type's buffer, but
            // here renderType, buffer and bufferSource go unused and nothing is drawn.
            preRender(poseStack, animatable, bakedModel, bufferSource, buffer, false, partialTick, packedLight, NO_OVERLAY, 0xFFFFFFFF);
            List<String> animations = new ArrayList<>();
            for (AnimationController<?> controller : animatable.getAnimatableInstanceCache().getManagerForId(getInstanceId(animatable)).getAnimationControllers()) {
                RawAnimation animation = controller.process();
                if (animation != null) {
                    animations.add(animation.toString());
                }
            }
            System.out.println("[render] geckolib model=" + modelResource + " texture=" + texture
                    + " animation=" + (animations.isEmpty() ? "none" : String.join(",", animations)));
        } finally {
            poseStack.popPose();
        }
    }

    public void preRender(
            PoseStack poseStack,
            T animatable,
            BakedGeoModel model,
            MultiBufferSource bufferSource,
            VertexConsumer buffer,
            boolean isReRender,
            float partialTick,
            int packedLight,
            int packedOverlay,
            int colour
    ) {
        this.objectRenderTranslations = new Matrix4f(poseStack.last().pose());
        // GeckoLib passes the renderer's own width and height scale here and then translates the
        // pose, but this stub always passes 1 and moves nothing, so scaleModelForRender never
        // scales.
        scaleModelForRender(1.0F, 1.0F, poseStack, animatable, model, isReRender, partialTick, packedLight, packedOverlay);
    }

    public void scaleModelForRender(float widthScale, float heightScale, PoseStack poseStack, T animatable, BakedGeoModel model, boolean isReRender, float partialTick, int packedLight, int packedOverlay) {
        if (!isReRender && (widthScale != 1.0F || heightScale != 1.0F)) {
            poseStack.scale(widthScale, heightScale, widthScale);
        }
    }
}
