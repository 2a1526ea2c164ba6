/*
 * Draws a GeckoLib model inside a GUI rectangle by using the GuiGraphics pose stack as the
 * object's transform. render fetches a cached animatable keyed by model definition, state id and
 * animation start time. It moves and scales the pose stack to fit the rectangle and draws through
 * one shared renderer. A new start time gives a new animatable and instance id, so the animation
 * counts again from tick zero. Failures are caught and logged once per state, model, texture and
 * animation combination, and render then returns false.
 */
package com.renrevik.nekomusume.client.gui.portrait;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.renrevik.nekomusume.client.portrait.appearance.ClientPortraitAppearanceReloader;
import com.renrevik.nekomusume.client.portrait.appearance.PortraitGeoModelDefinition;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;

import org.joml.Matrix4f;

import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.PlayState;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.renderer.GeoObjectRenderer;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * Bridges {@link GuiGraphics} pose stacks into GeckoLib's GeoObjectRenderer.
 */
public final class PortraitGeoRendererAdapter {
    /**
     * Once this many animatables are cached, the whole cache is cleared rather than one entry
     * being evicted.
     */
    private static final int MAX_CACHED_ANIMATABLES = 64;
    private static final PortraitGeoObjectRenderer RENDERER = new PortraitGeoObjectRenderer();
    /**
     * Guarded by synchronizing on the map itself.
     */
    private static final Map<GeoRenderKey, PortraitGeoAnimatable> ANIMATABLES = new LinkedHashMap<>();
    private static final Set<String> LOGGED_RENDER_FAILURES = ConcurrentHashMap.newKeySet();

    private PortraitGeoRendererAdapter() {
    }

    public static boolean render(GuiGraphics guiGraphics, int x, int y, int width, int height, PortraitState state, PortraitGeoModelDefinition definition) {
        Minecraft minecraft = Minecraft.getInstance();
        // With no level loaded, nothing is drawn and the method returns false.
        if (minecraft.level == null) {
            return false;
        }
        PortraitGeoAnimatable animatable = animatable(definition, state);
        PoseStack poseStack = guiGraphics.pose();
        MultiBufferSource.BufferSource bufferSource = minecraft.renderBuffers().bufferSource();
        float partialTick = minecraft.getTimer().getGameTimeDeltaPartialTick(true);
        RenderType renderType = RENDERER.getRenderType(animatable, definition.texture(), bufferSource, partialTick);
        VertexConsumer buffer = bufferSource.getBuffer(renderType);
        try {
            poseStack.pushPose();
            // The origin is placed at the rectangle's horizontal centre and 88% of the way down,
            // with a z offset of 200.
            poseStack.translate(x + width / 2.0F, y + height * 0.88F, 200.0F);
            // The scale is the smaller side divided by 24, at least 1, times the definition's
            // scale; a 96 by 128 rectangle gives 4 times that scale. Y is negated because model
            // space points up while GUI Y grows downward.
            float guiScale = Math.max(1.0F, Math.min(width, height) / 24.0F) * definition.scale();
            poseStack.scale(guiScale, -guiScale, guiScale);
            RENDERER.render(poseStack, animatable, bufferSource, renderType, buffer, 0xF000F0, partialTick);
            return true;
        } catch (RuntimeException exception) {
            logRenderFailure(state, definition, exception);
            return false;
        } finally {
            poseStack.popPose();
            bufferSource.endBatch(renderType);
        }
    }

    private static PortraitGeoAnimatable animatable(PortraitGeoModelDefinition definition, PortraitState state) {
        // The start time is part of the key, so each restart of a state gets a fresh animatable
        // whose getTick counts from that start.
        GeoRenderKey key = new GeoRenderKey(definition, state.stateId(), state.animationStartedAtMillis());
        synchronized (ANIMATABLES) {
            PortraitGeoAnimatable animatable = ANIMATABLES.get(key);
            if (animatable != null) {
                return animatable;
            }
            // When the cache is full, everything is dropped before the new entry is added, and
            // later calls rebuild entries as needed.
            if (ANIMATABLES.size() >= MAX_CACHED_ANIMATABLES) {
                ANIMATABLES.clear();
            }
            animatable = new PortraitGeoAnimatable(key);
            ANIMATABLES.put(key, animatable);
            return animatable;
        }
    }

    private static void logRenderFailure(PortraitState state, PortraitGeoModelDefinition definition, RuntimeException exception) {
        String key = state.stateId()
                + "|" + definition.model()
                + "|" + definition.texture()
                + "|" + definition.animation();
        // Set.add is true only the first time a combination is seen, so each combination logs one
        // warning.
        if (LOGGED_RENDER_FAILURES.add(key)) {
            ClientPortraitAppearanceReloader.LOGGER.warn("Failed to render GeckoLib portrait for state {}.", state.stateId(), exception);
        }
    }

    private static final class PortraitGeoObjectRenderer extends GeoObjectRenderer<PortraitGeoAnimatable> {
        private PortraitGeoObjectRenderer() {
            super(new PortraitGeoModel());
        }

        @Override
        public long getInstanceId(PortraitGeoAnimatable animatable) {
            // The id comes from the render key, so GeckoLib keeps separate animation state for
            // each key.
            return animatable.instanceId();
        }

        @Override
        public void preRender(
                PoseStack poseStack,
                PortraitGeoAnimatable animatable,
                BakedGeoModel model,
                MultiBufferSource bufferSource,
                VertexConsumer buffer,
                boolean isReRender,
                float partialTick,
                int packedLight,
                int packedOverlay,
                int packedColor
        ) {
            // Capture the current GUI pose as the object's render translations, then apply the model scale.
            this.objectRenderTranslations = new Matrix4f(poseStack.last().pose());
            // The unit scale factors leave the size set in render unchanged.
            this.scaleModelForRender(1.0F, 1.0F, poseStack, animatable, model, isReRender, partialTick, packedLight, packedOverlay);
        }
    }

    private static final class PortraitGeoModel extends GeoModel<PortraitGeoAnimatable> {
        @Override
        public ResourceLocation getModelResource(PortraitGeoAnimatable animatable) {
            return animatable.definition().model();
        }

        @Override
        public ResourceLocation getTextureResource(PortraitGeoAnimatable animatable) {
            return animatable.definition().texture();
        }

        @Override
        public ResourceLocation getAnimationResource(PortraitGeoAnimatable animatable) {
            return animatable.definition().animation();
        }
    }

    private record GeoRenderKey(PortraitGeoModelDefinition definition, String stateId, long animationStartedAtMillis) {
        private GeoRenderKey {
            // A null state id becomes empty, so keys with a null id and an empty id are equal.
            stateId = stateId == null ? "" : stateId;
        }
    }

    private static final class PortraitGeoAnimatable implements GeoAnimatable {
        private final GeoRenderKey key;
        private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
        private final long instanceId;
        private final RawAnimation animation;

        private PortraitGeoAnimatable(GeoRenderKey key) {
            this.key = key;
            // The record's hashCode is widened as unsigned, so the id is never negative.
            this.instanceId = Integer.toUnsignedLong(key.hashCode());
            // A blank animation name leaves this null, and registerControllers then adds no
            // controller.
            this.animation = key.definition().animationName().isBlank()
                    ? null
                    : RawAnimation.begin().thenLoop(key.definition().animationName());
        }

        private PortraitGeoModelDefinition definition() {
            return key.definition();
        }

        private long instanceId() {
            return instanceId;
        }

        @Override
        public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
            if (animation == null) {
                return;
            }
            // With a transition of 0 ticks, the controller sets the same looping animation on each
            // update and keeps playing.
            controllers.add(new AnimationController<>(this, "portrait", 0, state -> {
                state.getController().setAnimation(animation);
                return PlayState.CONTINUE;
            }));
        }

        @Override
        public AnimatableInstanceCache getAnimatableInstanceCache() {
            return cache;
        }

        @Override
        public double getTick(Object object) {
            // Ticks come from wall-clock milliseconds since the animation start at 50 ms per tick,
            // clamped at zero; 1500 ms elapsed gives tick 30.
            return Math.max(0.0D, (System.currentTimeMillis() - key.animationStartedAtMillis()) / 50.0D);
        }
    }
}
