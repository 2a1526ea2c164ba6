/*
 * Opens the companion panel screen when its key is pressed and no other screen is open.
 */
package com.renrevik.nekomusume.client;

import com.renrevik.nekomusume.client.gui.CompanionPanelScreen;

import net.minecraft.client.Minecraft;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.client.event.InputEvent;

public final class NekomusumeGameInputEvents {

    @SubscribeEvent
    public static void onKeyInput(InputEvent.Key event) {
        Minecraft minecraft = Minecraft.getInstance();
        // The while loop drains every queued press so none carry over; presses made while a screen
        // is open are still consumed.
        while (NekomusumeClientEvents.OPEN_COMPANION_PANEL.consumeClick()) {
            if (minecraft.screen == null) {
                minecraft.setScreen(new CompanionPanelScreen());
            }
        }
    }
}
