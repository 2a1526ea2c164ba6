package com.renrevik.nekomusume.client;

import com.renrevik.nekomusume.client.gui.hud.ClientAmbientSpeechState;
import com.renrevik.nekomusume.client.status.ClientPlayerStatusTracker;

import net.minecraft.client.Minecraft;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;

/**
 * Per-tick client work on the game bus: sensing runs first, so the ambient AI and the local
 * ambient line both see this tick's snapshot.
 */
public final class NekomusumeGameTickEvents {

    private NekomusumeGameTickEvents() {
    }

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        Minecraft minecraft = Minecraft.getInstance();
        ClientPlayerStatusTracker.tick(minecraft);
        ClientAmbientAiRuntime.get().tick(minecraft);
        ClientAmbientSpeechState.tick(minecraft);
    }
}
