// Stand-in for Minecraft's ResourceManager: lists resources across the loaded packs.
package net.minecraft.server.packs.resources;

import java.util.Map;
import java.util.function.Predicate;
import net.minecraft.resources.ResourceLocation;

public interface ResourceManager {
    /**
     * Every resource under assets/<any namespace>/<path>/ (subfolders included) whose location passes the filter,
     * keyed by location, e.g. nekomusume:ambient_speech_rules/danger.json.
     */
    Map<ResourceLocation, Resource> listResources(String path, Predicate<ResourceLocation> filter);
}
