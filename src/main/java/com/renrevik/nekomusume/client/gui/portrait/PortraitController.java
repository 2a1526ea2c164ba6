/*
 * Resolves the portrait state for the current client on each call, using a resolver held by this
 * controller instance.
 */
package com.renrevik.nekomusume.client.gui.portrait;

import net.minecraft.client.Minecraft;

public final class PortraitController {
    private final PortraitStateResolver resolver = new PortraitStateResolver();

    public PortraitState currentPanelState(boolean recentPlayerInput) {
        return resolver.resolve(Minecraft.getInstance(), recentPlayerInput);
    }
}
