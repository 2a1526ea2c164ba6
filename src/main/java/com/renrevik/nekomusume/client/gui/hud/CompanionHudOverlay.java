/*
 * Draws the companion portrait in a screen corner during normal play, with an ambient speech
 * bubble above it when a line is active. render sizes the portrait from panel constants. It places
 * the portrait at the bottom-right by default, or at the configured HUD coordinates. It then draws
 * the bubble and, after it, the portrait. Whether an ambient line is present is also passed to the
 * portrait controller when choosing the portrait state.
 */
package com.renrevik.nekomusume.client.gui.hud;

import com.renrevik.nekomusume.client.gui.CompanionPanelConstants;
import com.renrevik.nekomusume.client.gui.WidgetRenderer;
import com.renrevik.nekomusume.client.gui.WidgetTextures;
import com.renrevik.nekomusume.client.gui.portrait.PortraitController;
import com.renrevik.nekomusume.client.gui.portrait.PortraitRenderer;
import com.renrevik.nekomusume.client.gui.portrait.PortraitState;
import com.renrevik.nekomusume.client.gui.portrait.PortraitWidget;
import com.renrevik.nekomusume.client.gui.widget.BubbleWidget;
import com.renrevik.nekomusume.common.config.NekomusumeConfig;

import java.util.Optional;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public final class CompanionHudOverlay {
    /**
     * The controller and widget are static, so the same instances and their state are reused on
     * every frame.
     */
    private static final PortraitController PORTRAIT_CONTROLLER = new PortraitController();
    private static final PortraitWidget PORTRAIT_WIDGET = new PortraitWidget(new PortraitRenderer());

    private CompanionHudOverlay() {
    }

    public static void render(GuiGraphics guiGraphics, DeltaTracker deltaTracker) {
        Minecraft minecraft = Minecraft.getInstance();
        if (!shouldRender(minecraft)) {
            return;
        }
        int screenWidth = guiGraphics.guiWidth();
        int screenHeight = guiGraphics.guiHeight();
        Optional<Component> ambientLine = ClientAmbientSpeechState.currentLine();
        int margin = CompanionPanelConstants.PORTRAIT_CORNER_MARGIN;
        // The portrait is capped at its configured corner size but shrinks on small screens, and
        // it never goes below 48 wide or 64 high, even if that exceeds the space left after the
        // margins.
        int portraitWidth = Math.min(CompanionPanelConstants.PORTRAIT_CORNER_WIDTH, Math.max(48, screenWidth - margin * 2));
        int portraitHeight = Math.min(CompanionPanelConstants.PORTRAIT_CORNER_HEIGHT, Math.max(64, screenHeight - margin * 2));
        int defaultPortraitX = screenWidth - margin - portraitWidth;
        int defaultPortraitY = screenHeight - margin - portraitHeight;
        int portraitX = resolveConfiguredCoordinate(NekomusumeConfig.HUD_X.get(), defaultPortraitX, screenWidth - portraitWidth);
        int portraitY = resolveConfiguredCoordinate(NekomusumeConfig.HUD_Y.get(), defaultPortraitY, screenHeight - portraitHeight);
        renderAmbientBubble(guiGraphics, minecraft.font, ambientLine, portraitX, portraitY, portraitWidth, screenWidth, margin);
        PortraitState state = PORTRAIT_CONTROLLER.currentPanelState(ambientLine.isPresent());
        PORTRAIT_WIDGET.render(guiGraphics, portraitX, portraitY, portraitWidth, portraitHeight, 0, 0, 1.0F, state);
    }

    /**
     * A negative configured coordinate means the default corner position is used. The result is
     * then clamped into 0..maxCoordinate, and a negative max (portrait larger than the screen)
     * counts as 0. For example, a configured 500 with a max of 300 gives 300.
     */
    private static int resolveConfiguredCoordinate(int configuredCoordinate, int defaultCoordinate, int maxCoordinate) {
        int coordinate = configuredCoordinate < 0 ? defaultCoordinate : configuredCoordinate;
        return Math.max(0, Math.min(Math.max(0, maxCoordinate), coordinate));
    }

    /**
     * Nothing is drawn while any screen is open, while the GUI is hidden, or before both a player
     * and a level exist.
     */
    private static boolean shouldRender(Minecraft minecraft) {
        return minecraft.player != null
                && minecraft.level != null
                && minecraft.screen == null
                && !minecraft.options.hideGui;
    }

    private static void renderAmbientBubble(
            GuiGraphics guiGraphics,
            Font font,
            Optional<Component> ambientLine,
            int portraitX,
            int portraitY,
            int portraitWidth,
            int screenWidth,
            int margin
    ) {
        if (ambientLine.isEmpty()) {
            return;
        }
        WidgetRenderer renderer = new WidgetRenderer(guiGraphics, CompanionPanelConstants.WIDGET_TEXTURE, WidgetTextures.TEXTURE_SIZE);
        BubbleWidget bubble = new BubbleWidget(font);
        bubble.setMessage(ambientLine.get(), CompanionPanelConstants.AMBIENT_BUBBLE_MAX_WIDTH);
        bubble.setFromPlayer(false);
        // The bubble's right edge lines up with the portrait's right edge, but it is kept at least
        // one margin from the right screen edge, and the left margin wins if the bubble is too
        // wide. Example: screenWidth 400, margin 10, bubble width 100, portrait right edge 395
        // gives min(290, 295) = 290, then max(10, 290) = 290.
        int bubbleX = Math.max(
                margin,
                Math.min(screenWidth - margin - bubble.getWidth(), portraitX + portraitWidth - bubble.getWidth())
        );
        // The bubble sits a fixed gap above the portrait but never above the top margin, so with a
        // portrait near the top it can overlap the portrait.
        int bubbleY = Math.max(margin, portraitY - CompanionPanelConstants.PORTRAIT_CORNER_BUBBLE_GAP - bubble.getHeight());
        bubble.setPosition(bubbleX, bubbleY);
        bubble.render(guiGraphics, renderer);
    }
}
