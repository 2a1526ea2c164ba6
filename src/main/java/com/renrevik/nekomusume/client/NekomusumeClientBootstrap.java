/*
 * Client entry point that passes the mod event bus on to the client event registration.
 */
package com.renrevik.nekomusume.client;

import net.neoforged.bus.api.IEventBus;

public final class NekomusumeClientBootstrap {

    public static void register(IEventBus modEventBus) {
        NekomusumeClientEvents.register(modEventBus);
    }
}
