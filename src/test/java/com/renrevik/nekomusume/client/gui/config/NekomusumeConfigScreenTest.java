/*
 * Tests NekomusumeConfigScreen through a LauncherRun script: the script opens the panel, clicks
 * the Settings chip, edits the model box, saves, and the test reads the written TOML. It also
 * drives the screen directly, checking when Save and Defaults are active. Invalid input must block
 * saving, Save must write values and return to the parent, and Defaults must change only the rows
 * until saved. The finally block restores the two shared config values.
 */
package com.renrevik.nekomusume.client.gui.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renrevik.nekomusume.LauncherRun;
import com.renrevik.nekomusume.common.config.NekomusumeConfig;
import java.nio.file.Files;
import java.nio.file.Path;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.common.ModConfigSpec;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class NekomusumeConfigScreenTest {
    @TempDir
    Path gameDir;

    @Test
    void settingsChipOpensTheScreenAndSaveWritesTheTomlAndReturnsToThePanel() throws Exception {
        // Settings chip at panel 100,240 is screen 110,255; the model box's text ends before x 560.
        String output = LauncherRun.run(gameDir, String.join("\n",
                "key N", "click 110 255", "render", "click 560 160",
                "key BACKSPACE", "key BACKSPACE", "key BACKSPACE", "key BACKSPACE", "type nano",
                "click 200 335", "render"));
        int settings = output.indexOf("Nekomusume Settings");
        // "External AI API" must show up earlier in the output than the settings title.
        assertTrue(settings > 0 && output.indexOf("External AI API") < settings, output);
        assertTrue(output.contains("[draw] 302,160 gpt-4.1-mini"), output);
        // The panel's Chat label drawn after the settings screen shows the return to the panel.
        assertTrue(output.substring(settings).contains("[draw] 232,46 Chat"), output);
        String toml = Files.readString(gameDir.resolve("config/nekomusume-client.toml"));
        assertTrue(toml.contains("model = \"gpt-4.1-nano\""), toml);
    }

    @Test
    void saveNeedsAValidChangeAndDefaultsOnlyResetTheRows() {
        Minecraft minecraft = new Minecraft(gameDir.toFile());
        Screen parent = new Screen(Component.literal("parent")) {
        };
        try {
            NekomusumeConfigScreen screen = open(minecraft, parent);
            // Rows equal the stored values and the defaults, so both buttons are off.
            assertFalse(screen.saveButton.active || screen.defaultsButton.active);
            NekomusumeStringConfigEntry model = row(screen, NekomusumeConfig.AI_API_MODEL);
            NekomusumeIntegerConfigEntry timeout = row(screen, NekomusumeConfig.AI_API_TIMEOUT_MILLIS);
            model.editBox().setValue("m2");
            // 5 is rejected for the timeout while 45000 is accepted below.
            timeout.editBox().setValue("5");
            screen.tick();
            assertFalse(screen.saveButton.active);
            // The invalid row sets invalidStatus, and the changed rows turn Defaults on.
            assertTrue(screen.invalidStatus && screen.defaultsButton.active);
            // Saving with an invalid row does nothing: the screen stays and even the valid model
            // row is not written.
            screen.saveAndClose();
            assertSame(screen, minecraft.screen);
            assertEquals("gpt-4.1-mini", NekomusumeConfig.AI_API_MODEL.get());

            timeout.editBox().setValue("45000");
            screen.tick();
            assertTrue(screen.saveButton.active && !screen.invalidStatus);
            // Both rows valid, so both values are written and the parent screen returns.
            screen.saveAndClose();
            assertSame(parent, minecraft.screen);
            assertEquals("m2", NekomusumeConfig.AI_API_MODEL.get());
            assertEquals(45000, NekomusumeConfig.AI_API_TIMEOUT_MILLIS.get());

            screen = open(minecraft, parent);
            // Stored values now differ from the defaults, but the rows equal what is stored.
            assertTrue(screen.defaultsButton.active && !screen.saveButton.active);
            // Only the rows change: the model row shows the default, the timeout 30000, and now
            // Save is on and Defaults off.
            screen.resetToDefaults();
            model = row(screen, NekomusumeConfig.AI_API_MODEL);
            timeout = row(screen, NekomusumeConfig.AI_API_TIMEOUT_MILLIS);
            assertEquals("gpt-4.1-mini", model.currentValue());
            assertEquals("30000", timeout.editBox().getValue());
            assertTrue(screen.saveButton.active && !screen.defaultsButton.active);
            // Closing without saving keeps the stored m2.
            screen.onClose();
            assertSame(parent, minecraft.screen);
            assertEquals("m2", NekomusumeConfig.AI_API_MODEL.get());
        } finally {
            NekomusumeConfig.AI_API_MODEL.set(NekomusumeConfig.AI_API_MODEL.getDefault());
            NekomusumeConfig.AI_API_TIMEOUT_MILLIS.set(NekomusumeConfig.AI_API_TIMEOUT_MILLIS.getDefault());
        }
    }

    private static NekomusumeConfigScreen open(Minecraft minecraft, Screen parent) {
        NekomusumeConfigScreen screen = new NekomusumeConfigScreen(parent);
        minecraft.setScreen(screen);
        return screen;
    }

    /**
     * The caller's expected type fixes E, and rows are matched by the identity of their config
     * value.
     */
    @SuppressWarnings("unchecked")
    private static <E extends NekomusumeConfigEntry> E row(NekomusumeConfigScreen screen, ModConfigSpec.ConfigValue<?> value) {
        return (E) screen.list.children().stream()
                .filter(entry -> entry instanceof NekomusumeStringConfigEntry s && s.configValue == value
                        || entry instanceof NekomusumeIntegerConfigEntry i && i.configValue == value)
                .findFirst().orElseThrow();
    }
}
