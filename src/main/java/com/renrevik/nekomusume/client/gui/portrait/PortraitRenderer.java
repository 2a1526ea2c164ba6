/*
 * Chooses how the companion portrait is drawn inside a box, based on the configured render mode.
 * The choices are a posed player entity, a GeckoLib model through the reflective bridge, or a
 * frame from a 2D sprite sheet. Each appearance lookup tries the state id first and then the
 * fallback expression's id. Every failed 3D path ends in the 2D path. If no sprite sheet is
 * defined, the 2D path builds one from the fallback expression. A three-dot talking mark is drawn
 * last while the state is talking.
 */
package com.renrevik.nekomusume.client.gui.portrait;

import com.renrevik.nekomusume.client.portrait.appearance.ClientPortraitAppearanceReloader;
import com.renrevik.nekomusume.client.portrait.appearance.PortraitAppearanceDefinition;
import com.renrevik.nekomusume.client.portrait.appearance.PortraitGeoModelDefinition;
import com.renrevik.nekomusume.client.portrait.appearance.PortraitPlaybackMode;
import com.renrevik.nekomusume.client.portrait.appearance.PortraitPlayerSkinDefinition;
import com.renrevik.nekomusume.client.portrait.appearance.PortraitSpriteSheetDefinition;
import com.renrevik.nekomusume.common.config.NekomusumeConfig;
import com.renrevik.nekomusume.common.config.PortraitRenderMode;

import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.fml.ModList;

public final class PortraitRenderer {
    public void render(GuiGraphics guiGraphics, int x, int y, int width, int height, PortraitState state) {
        PortraitRenderMode mode = NekomusumeConfig.PORTRAIT_RENDER_MODE.get();
        // If no entity is available, this mode drops through to the final 2D call, because the
        // branch below only matches the GeoModel mode.
        if (mode == PortraitRenderMode.THREE_D_PLAYER_SKIN && renderPlayerSkin(guiGraphics, x, y, width, height, state)) {
            // 3D marks scale with box height: a height of 128 gives max(0.5, 0.5) = 0.5, and a
            // height of 512 gives 2.0.
            renderTalkingIndicator(guiGraphics, x, y, width, state, Math.max(0.5f, height / 256.0f));
            return;
        }

        if (mode == PortraitRenderMode.THREE_D_GEO_MODEL) {
            Optional<PortraitGeoModelDefinition> geoModel = geoModelFor(state);
            if (geoModel.isPresent()) {
                // A model is defined but GeckoLib is not loaded, so the 2D portrait is drawn with
                // a warning over it.
                if (!ModList.get().isLoaded("geckolib")) {
                    render2d(guiGraphics, x, y, width, height, state);
                    renderMissingGeoDependency(guiGraphics, x, y, width, height);
                    return;
                }

                if (PortraitGeoRendererBridge.render(guiGraphics, x, y, width, height, state, geoModel.get())) {
                    renderTalkingIndicator(guiGraphics, x, y, width, state, Math.max(0.5f, height / 256.0f));
                    return;
                }
            }
            render2d(guiGraphics, x, y, width, height, state);
            return;
        }

        render2d(guiGraphics, x, y, width, height, state);
    }

    private static void render2d(GuiGraphics guiGraphics, int x, int y, int width, int height, PortraitState state) {
        PortraitSpriteSheetDefinition spriteSheet = spriteSheetFor(state);
        // Elapsed time is clamped at zero, so a start time in the future shows the first frame.
        int frameIndex = spriteSheet.frameIndex(Math.max(0L, System.currentTimeMillis() - state.animationStartedAtMillis()));
        int sourceX = spriteSheet.frameSourceX(frameIndex);
        int sourceY = spriteSheet.frameSourceY(frameIndex);

        float scaleX = (float) width / (float) spriteSheet.frameWidth();
        float scaleY = (float) height / (float) spriteSheet.frameHeight();
        // Fits the frame inside the box and keeps its aspect ratio. For example, a 256×324 frame
        // in a 128×200 box gives min(0.5, 0.617) = 0.5.
        float scale = Math.min(scaleX, scaleY);
        int drawWidth = Math.max(1, (int) (spriteSheet.frameWidth() * scale));
        int drawHeight = Math.max(1, (int) (spriteSheet.frameHeight() * scale));
        int drawX = x + (width - drawWidth) / 2;
        // The frame is centred horizontally and sits on the bottom edge. With the 0.5 example,
        // 128×162 is drawn at x + 0, y + 38.
        int drawY = y + (height - drawHeight);

        // This is the scaled blit: the whole source frame is stretched to drawWidth × drawHeight.
        guiGraphics.blit(
                spriteSheet.texture(),
                drawX,
                drawY,
                drawWidth,
                drawHeight,
                sourceX,
                sourceY,
                spriteSheet.frameWidth(),
                spriteSheet.frameHeight(),
                spriteSheet.textureWidth(),
                spriteSheet.textureHeight()
        );

        if (state.talking()) {
            // The 2D mark uses the sprite fit scale rather than the height-based scale used for
            // 3D.
            renderTalkingIndicator(guiGraphics, x, y, width, state, scale);
        }
    }

    private static boolean renderPlayerSkin(GuiGraphics guiGraphics, int x, int y, int width, int height, PortraitState state) {
        Minecraft minecraft = Minecraft.getInstance();
        Optional<PortraitPlayerSkinDefinition> playerSkin = playerSkinFor(state);
        // No definition means the local player is drawn with its own skin.
        LivingEntity playerEntity = PortraitPlayerSkinRenderer.playerEntity(minecraft, playerSkin.orElse(null));
        if (playerEntity == null) {
            return false;
        }

        float customScale = playerSkin.map(PortraitPlayerSkinDefinition::scale).orElse(1.0f);
        // Half the shorter side times the definition's scale, with a floor of 18. A 100×150 box at
        // scale 1.0 gives 50, and a 30×30 box gives 18 instead of 15.
        int scale = Math.max(18, (int) (Math.min(width, height) / 2.0f * customScale));
        // The three zero floats give no vertical offset and fixed look-angle components, so the
        // pose does not depend on the cursor.
        InventoryScreen.renderEntityInInventoryFollowsAngle(
                guiGraphics,
                x,
                y,
                x + width,
                y + height,
                scale,
                0.0f,
                0.0f,
                0.0f,
                playerEntity
        );
        return true;
    }

    private static Optional<PortraitPlayerSkinDefinition> playerSkinFor(PortraitState state) {
        return appearanceByState(state.stateId())
                .flatMap(PortraitAppearanceDefinition::playerSkinDefinition)
                .or(() -> appearanceByState(state.fallbackExpression().stateId())
                        .flatMap(PortraitAppearanceDefinition::playerSkinDefinition));
    }

    private static Optional<PortraitGeoModelDefinition> geoModelFor(PortraitState state) {
        return appearanceByState(state.stateId())
                .flatMap(PortraitAppearanceDefinition::geoModelDefinition)
                .or(() -> appearanceByState(state.fallbackExpression().stateId())
                        .flatMap(PortraitAppearanceDefinition::geoModelDefinition));
    }

    private static Optional<PortraitSpriteSheetDefinition> spriteSheetDefinitionFor(PortraitState state) {
        return appearanceByState(state.stateId())
                .flatMap(PortraitAppearanceDefinition::spriteSheetDefinition)
                .or(() -> appearanceByState(state.fallbackExpression().stateId())
                        .flatMap(PortraitAppearanceDefinition::spriteSheetDefinition));
    }

    private static Optional<PortraitAppearanceDefinition> appearanceByState(String stateId) {
        return ClientPortraitAppearanceReloader.appearance(stateId);
    }

    private static PortraitSpriteSheetDefinition spriteSheetFor(PortraitState state) {
        // Falls back to a sheet built from the fallback expression, so the 2D path always has
        // something to draw.
        return spriteSheetDefinitionFor(state).orElseGet(() -> defaultSpriteSheet(state.fallbackExpression()));
    }

    private static PortraitSpriteSheetDefinition defaultSpriteSheet(PortraitExpression expression) {
        return new PortraitSpriteSheetDefinition(
                expression.texture(),
                expression.textureWidth(),
                expression.textureHeight(),
                0,
                86,
                256,
                324,
                256,
                512,
                expression.frameColumns(),
                Math.max(1, (expression.frameCount() + expression.frameColumns() - 1) / expression.frameColumns()),
                expression.frameCount(),
                Math.max(1L, (long) expression.animationDurationMillis() / Math.max(1, expression.frameCount())),
                PortraitPlaybackMode.HOLD_LAST,
                30_000L
        );
    }

    private static void renderMissingGeoDependency(GuiGraphics guiGraphics, int x, int y, int width, int height) {
        Minecraft minecraft = Minecraft.getInstance();
        Component message = Component.translatable("screen.nekomusume.companion_panel.portrait.geckolib_missing");
        int textWidth = minecraft.font.width(message);
        // Centres the message in the box, but a message wider than the box starts at the left edge
        // rather than left of it.
        int textX = x + Math.max(0, (width - textWidth) / 2);
        int textY = y + Math.max(0, height / 2 - minecraft.font.lineHeight / 2);
        guiGraphics.drawString(minecraft.font, message, textX, textY, 0xFFFF7777, true);
    }

    private static void renderTalkingIndicator(GuiGraphics guiGraphics, int x, int y, int width, PortraitState state, float scale) {
        // Checked here as well because the 3D paths call this method without testing the talking
        // flag.
        if (!state.talking()) {
            return;
        }

        // Dot size is 4 × scale with a minimum of 2, so scale 0.5 gives 2 and scale 1.0 gives 4.
        int dotSize = Math.max(2, (int) (4 * scale));
        // The mark ends one dot width inside the right edge. The three dots step right three sizes
        // at a time: the second is two sizes below the first, and the third is one size above it.
        int dotX = x + width - dotSize * 8;
        int dotY = y + dotSize * 3;
        guiGraphics.fill(dotX, dotY, dotX + dotSize, dotY + dotSize, 0xFFFFD2B8);
        guiGraphics.fill(dotX + dotSize * 3, dotY + dotSize * 2, dotX + dotSize * 4, dotY + dotSize * 3, 0xFFE88E90);
        guiGraphics.fill(dotX + dotSize * 6, dotY - dotSize, dotX + dotSize * 7, dotY, 0xFFFFD2B8);
    }
}
