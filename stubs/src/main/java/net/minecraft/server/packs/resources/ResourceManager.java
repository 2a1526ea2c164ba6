// Stand-in for Minecraft's ResourceManager: looks up resources by location across the loaded packs.
package net.minecraft.server.packs.resources;

import java.util.Map;
import java.util.Optional;
import java.util.function.Predicate;
import net.minecraft.resources.ResourceLocation;

public interface ResourceManager {
    /**
     * The top resource at this location, e.g. nekomusume:lang/en_us.json for assets/nekomusume/lang/en_us.json.
     */
    Optional<Resource> getResource(ResourceLocation location);

    /**
     * Every resource under assets/<any namespace>/<path>/ (subfolders included) whose location passes the filter,
     * keyed by location, e.g. nekomusume:ambient_speech_rules/danger.json.
     */
    Map<ResourceLocation, Resource> listResources(String path, Predicate<ResourceLocation> filter);
}
