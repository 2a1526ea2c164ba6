/*
 * Wires the client side into NeoForge. Registration, GUI-layer and reload-listener setup events go
 * on the mod bus. Client commands and the input and tick handler classes go on the game bus. It
 * also owns the companion panel key mapping, which the key input handler polls.
 */
package com.renrevik.nekomusume.client;

import com.mojang.blaze3d.platform.InputConstants;
import com.renrevik.nekomusume.client.ambient.data.ClientAmbientSpeechRuleReloadListener;
import com.renrevik.nekomusume.client.dialogue.data.DialogueFlowReloadListener;
import com.renrevik.nekomusume.client.gui.hud.CompanionHudOverlay;
import com.renrevik.nekomusume.client.portrait.appearance.ClientPortraitAppearanceReloadListener;
import com.renrevik.nekomusume.client.portrait.data.ClientPortraitReactionRuleReloadListener;

import net.minecraft.client.KeyMapping;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.RegisterClientReloadListenersEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.common.NeoForge;

import org.lwjgl.glfw.GLFW;

public final class NekomusumeClientEvents {

    /**
     * Public and static so the input handler can poll consumeClick on this same instance; the
     * default binding is the N key.
     */
    public static final KeyMapping OPEN_COMPANION_PANEL = new KeyMapping(
            "key.nekomusume.open_companion_panel",
            InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_N,
            "key.categories.nekomusume"
    );

    private NekomusumeClientEvents() {
    }

    public static void register(IEventBus modEventBus) {
        modEventBus.addListener(NekomusumeClientEvents::registerKeyMappings);
        modEventBus.addListener(NekomusumeClientEvents::registerGuiLayers);
        modEventBus.addListener(NekomusumeClientEvents::registerClientReloadListeners);
        // NeoForge.EVENT_BUS is the game bus rather than the mod bus, so commands and per-frame
        // handlers are registered here instead.
        NeoForge.EVENT_BUS.addListener(NekomusumeClientCommands::register);
        // Registering a Class subscribes its static @SubscribeEvent methods.
        NeoForge.EVENT_BUS.register(NekomusumeGameInputEvents.class);
        NeoForge.EVENT_BUS.register(NekomusumeGameTickEvents.class);
    }

    private static void registerKeyMappings(RegisterKeyMappingsEvent event) {
        event.register(OPEN_COMPANION_PANEL);
    }

    private static void registerGuiLayers(RegisterGuiLayersEvent event) {
        // Places the companion HUD above every other GUI layer, under the id
        // nekomusume:companion_hud.
        event.registerAboveAll(ResourceLocation.fromNamespaceAndPath("nekomusume", "companion_hud"), CompanionHudOverlay::render);
    }

    /**
     * A fresh listener instance for each data set, so resource reloads refresh the same four kinds
     * of data the reload command covers.
     */
    private static void registerClientReloadListeners(RegisterClientReloadListenersEvent event) {
        event.registerReloadListener(new ClientAmbientSpeechRuleReloadListener());
        event.registerReloadListener(new DialogueFlowReloadListener());
        event.registerReloadListener(new ClientPortraitAppearanceReloadListener());
        event.registerReloadListener(new ClientPortraitReactionRuleReloadListener());
    }
}
