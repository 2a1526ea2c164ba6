/*
 * Builds resource locations in the nekomusume namespace from a path.
 */
package com.renrevik.nekomusume.client;

import net.minecraft.resources.ResourceLocation;

public final class NekomusumeClientResourceLocations {

    private NekomusumeClientResourceLocations() {
    }

    public static ResourceLocation location(String path) {
        return ResourceLocation.fromNamespaceAndPath("nekomusume", path);
    }
}
