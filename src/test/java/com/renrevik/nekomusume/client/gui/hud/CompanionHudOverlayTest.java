/*
 * Checks CompanionHudOverlay in two ways. A launcher run with a config file and a game-directory
 * appearance must draw the GeckoLib model for the sleepy state and the worried sprite once health
 * drops. Direct renders into a GuiGraphics of GUI size check that the position is clamped to the
 * screen, and that nothing is drawn when the GUI is hidden or there is no player.
 */
package com.renrevik.nekomusume.client.gui.hud;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.authlib.GameProfile;
import com.renrevik.nekomusume.LauncherRun;
import com.renrevik.nekomusume.common.config.NekomusumeConfig;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CompanionHudOverlayTest {
    @TempDir
    Path gameDir;

    @Test
    void launcherDrawsThePortraitWhereTheConfigFilePutsItInTheConfiguredRenderMode() throws Exception {
        Files.createDirectories(gameDir.resolve("config"));
        // 3D model mode with the portrait placed at 5,5.
        Files.writeString(gameDir.resolve("config/nekomusume-client.toml"),
                "[portrait]\nrenderMode = \"THREE_D_GEO_MODEL\"\n[hud]\nx = 5\ny = 5\n");
        Path appearances = Files.createDirectories(gameDir.resolve("nekomusume/portrait_appearances"));
        // An appearance file named sleepy that supplies model, texture and animation.
        Files.writeString(appearances.resolve("sleepy.json"), "{\"geo_model\": {\"model\": \"nekomusume:geo/neko.geo.json\","
                + " \"texture\": \"nekomusume:textures/entity/neko.png\", \"animation\": \"nekomusume:animations/neko.animation.json\"}}");
        // Reloads the appearances and waits for them, renders once, drops health to 3 and renders
        // again.
        String output = LauncherRun.run(gameDir, String.join("\n",
                "/nekomusume reload portrait_appearances", "wait 1500",
                "render", "player health 3", "render"));
        // The world starts in the sleepy window, whose appearance names a GeckoLib model.
        assertTrue(output.contains("[render] geckolib model=nekomusume:geo/neko.geo.json texture=nekomusume:textures/entity/neko.png animation=sleepy"), output);
        // While a model is drawn, the sleepy sprite is not.
        assertFalse(output.contains("nekomusume_sleepy.png"), output);
        // Worried has no model, so the sprite is drawn, at the configured position.
        assertTrue(output.contains("[blit] 5,5 99,126 nekomusume:textures/gui/portrait/nekomusume_worried.png"), output);
    }

    @Test
    void positionIsClampedToTheScreenAndTheOverlayNeedsAPlayerAndAVisibleGui() {
        Minecraft minecraft = new Minecraft(gameDir.toFile());
        // The overlay draws only with a player present, so a level and a player are set up.
        minecraft.level = new ClientLevel();
        minecraft.player = new LocalPlayer(minecraft.level, new GameProfile(UUID.randomUUID(), "Player"));
        try {
            // The -1 values give 528,222, which is 12 px inside the clamped corner 540,234 reached
            // below.
            assertEquals("[blit] 528,222 99,126", portraitBlit());
            NekomusumeConfig.HUD_X.set(5);
            // Setting x alone moves only x.
            assertEquals("[blit] 5,222 99,126", portraitBlit());
            NekomusumeConfig.HUD_X.set(1000);
            NekomusumeConfig.HUD_Y.set(1000);
            // 1000 is pulled back to 540,234, keeping the 99 by 126 sprite on screen.
            assertEquals("[blit] 540,234 99,126", portraitBlit());

            minecraft.options.hideGui = true;
            // Hidden GUI: no draw calls at all.
            assertEquals(List.of(), render());
            minecraft.options.hideGui = false;
            minecraft.player = null;
            // No player: no draw calls at all.
            assertEquals(List.of(), render());
        } finally {
            // Puts back the -1 values that produced the first position.
            NekomusumeConfig.HUD_X.set(-1);
            NekomusumeConfig.HUD_Y.set(-1);
        }
    }

    private static List<String> render() {
        GuiGraphics graphics = new GuiGraphics(Minecraft.GUI_WIDTH, Minecraft.GUI_HEIGHT);
        CompanionHudOverlay.render(graphics, DeltaTracker.ZERO);
        return graphics.drawLog();
    }

    private static String portraitBlit() {
        List<String> log = render();
        String last = log.get(log.size() - 1);
        // Drops the texture name after the last space, so only position and size are compared.
        return last.substring(0, last.lastIndexOf(' '));
    }
}
