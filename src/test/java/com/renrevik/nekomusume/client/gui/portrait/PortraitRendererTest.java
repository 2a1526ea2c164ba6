/*
 * Checks that PortraitRenderer draws the neutral portrait in each render mode. The default mode
 * blits a sprite, and the player-skin mode renders the local player entity instead of a blit. The
 * geo-model mode draws the appearance's sprite sheet plus a notice when GeckoLib is absent. The
 * test changes process-wide state (the configured render mode, System.out and the game-directory
 * appearance set), so the finally block restores all three for later tests. Each render uses a
 * fresh GuiGraphics, whose draw log is compared as strings.
 */
package com.renrevik.nekomusume.client.gui.portrait;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.authlib.GameProfile;
import com.renrevik.nekomusume.client.portrait.appearance.ClientPortraitAppearanceLoadResult;
import com.renrevik.nekomusume.client.portrait.appearance.ClientPortraitAppearanceReloader;
import com.renrevik.nekomusume.common.config.NekomusumeConfig;
import com.renrevik.nekomusume.common.config.PortraitRenderMode;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.locale.Language;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PortraitRendererTest {
    /**
     * The draw-log line expected whenever the renderer falls back to the built-in neutral sprite.
     */
    private static final String NEUTRAL_SPRITE = "[blit] 0,0 99,126 nekomusume:textures/gui/portrait/nekomusume_neutral.png";

    /**
     * JUnit gives each run a fresh directory, used as the game directory so the appearance file
     * written below is found by the reloader.
     */
    @TempDir
    Path gameDir;

    @Test
    void eachRenderModeDrawsItsPortraitAndFallsBackToTheSprite() throws Exception {
        Minecraft minecraft = new Minecraft(gameDir.toFile());
        minecraft.level = new ClientLevel();
        minecraft.player = new LocalPlayer(minecraft.level, new GameProfile(UUID.randomUUID(), "Player"));
        // Loads English strings so that the GeckoLib notice asserted at the end appears as
        // readable text.
        Language.load("en_us", List.of("minecraft", "nekomusume"));
        PortraitState neutral = new PortraitState("neutral", false, 0L);
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        try {
            // With no render mode set yet, the neutral state draws exactly one sprite blit.
            assertEquals(List.of(NEUTRAL_SPRITE), render(neutral));

            NekomusumeConfig.PORTRAIT_RENDER_MODE.set(PortraitRenderMode.THREE_D_PLAYER_SKIN);
            // The entity render reports to standard output, not to the draw log, so stdout is
            // redirected into a buffer with autoflush.
            System.setOut(new PrintStream(printed, true));
            // Rendering the player model logs no blit at all.
            assertEquals(List.of(), render(neutral));
            // Restores stdout before asserting, so the failure message prints normally.
            System.setOut(out);
            // The entity render names the player by profile name, covers the box 0,0 to 100,126
            // and uses size 50.
            assertTrue(printed.toString().startsWith("[render] entity Player at 0,0 to 100,126 size 50"), printed.toString());
            // Without a local player, the player-skin mode has nothing to draw and falls back to
            // the neutral sprite.
            minecraft.player = null;
            assertEquals(List.of(NEUTRAL_SPRITE), render(neutral));

            // An appearance JSON naming a GeckoLib model, while GeckoLib is not loaded in this JVM.
            Path appearances = Files.createDirectories(gameDir.resolve("nekomusume/portrait_appearances"));
            // The appearance defines both a geo model and a sprite sheet; the sprite sheet is what
            // the fallback draws.
            Files.writeString(appearances.resolve("neutral.json"), "{\"geo_model\": {\"model\": \"nekomusume:geo/neko.geo.json\","
                    + " \"texture\": \"nekomusume:textures/entity/neko.png\", \"animation\": \"nekomusume:animations/neko.animation.json\"},"
                    + " \"sprite_sheet\": {\"texture\": \"nekomusume:textures/gui/portrait/nekomusume_happy.png\","
                    + " \"frame_width\": 256, \"frame_height\": 324, \"columns\": 1, \"rows\": 1}}");
            // get() blocks until the reload finishes, so the new appearance is in effect before
            // the next render.
            ClientPortraitAppearanceReloader.reloadGameDirectoryNow(minecraft).get();
            NekomusumeConfig.PORTRAIT_RENDER_MODE.set(PortraitRenderMode.THREE_D_GEO_MODEL);
            // The fallback blits the appearance's happy sprite and then draws the notice text at
            // 0,59.
            assertEquals(List.of("[blit] 0,0 99,126 nekomusume:textures/gui/portrait/nekomusume_happy.png",
                    "[draw] 0,59 Install GeckoLib to use Geo model portraits."), render(neutral));
        } finally {
            System.setOut(out);
            NekomusumeConfig.PORTRAIT_RENDER_MODE.set(PortraitRenderMode.TWO_D_SPRITESHEET);
            // Drops the game-directory appearances and recombines, so only the built-in
            // appearances remain for other tests.
            ClientPortraitAppearanceReloader.GAME_DIRECTORY_APPEARANCES.set(ClientPortraitAppearanceLoadResult.empty());
            ClientPortraitAppearanceReloader.applyCombinedAppearances();
        }
    }

    /**
     * Renders a state into the box 0,0 to 100,126 on a GUI-sized canvas and returns what was
     * drawn, in order.
     */
    private static List<String> render(PortraitState state) {
        GuiGraphics graphics = new GuiGraphics(Minecraft.GUI_WIDTH, Minecraft.GUI_HEIGHT);
        new PortraitRenderer().render(graphics, 0, 0, 100, 126, state);
        return graphics.drawLog();
    }
}
