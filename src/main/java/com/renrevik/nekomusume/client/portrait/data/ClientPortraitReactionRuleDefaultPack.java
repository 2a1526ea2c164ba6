/*
 * Copies the portrait reaction rule JSON files bundled in the resource manager into the game
 * directory's rule folder, so players have editable copies. Each bundled id is mapped to a
 * namespace/path.json file under that folder, and a copy is made only when no file is there yet.
 * Edited files are therefore never overwritten. The method returns how many files it wrote, and it
 * logs failures rather than throwing them.
 */
package com.renrevik.nekomusume.client.portrait.data;

import com.mojang.logging.LogUtils;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.FileToIdConverter;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;

import org.slf4j.Logger;

public final class ClientPortraitReactionRuleDefaultPack {
    public static final Logger LOGGER = LogUtils.getLogger();

    private ClientPortraitReactionRuleDefaultPack() {
    }

    /**
     * Returns 0 when either argument is null or when the rule folder cannot be created. Otherwise
     * it returns the number of newly written files, which is 0 on later runs once every default
     * exists.
     */
    public static int ensureGameDirectoryDefaults(Path gameDirectory, ResourceManager resourceManager) {
        if (gameDirectory == null || resourceManager == null) {
            return 0;
        }

        Path ruleDirectory = gameRuleDirectory(gameDirectory);
        try {
            Files.createDirectories(ruleDirectory);

            FileToIdConverter converter = FileToIdConverter.json(ClientPortraitReactionRuleLoader.BUNDLED_RULE_DIRECTORY);
            // Entries are sorted by rule id so files are written in a stable order from run to
            // run.
            List<Map.Entry<ResourceLocation, Resource>> entries = converter.listMatchingResources(resourceManager).entrySet().stream()
                    .sorted(Comparator.comparing(entry -> converter.fileToId(entry.getKey()).toString()))
                    .toList();

            int generated = 0;
            for (Map.Entry<ResourceLocation, Resource> entry : entries) {
                ResourceLocation id = converter.fileToId(entry.getKey());
                Path target = defaultRuleFile(ruleDirectory, id);
                // A failure on one file is logged inside copyDefaultRuleFile and returns false, so
                // the remaining files are still copied.
                if (copyDefaultRuleFile(entry.getValue(), target)) {
                    generated++;
                }
            }

            if (generated > 0) {
                LOGGER.info("Generated {} default portrait reaction rule JSON files in {}.", generated, ruleDirectory.toAbsolutePath().normalize());
            }
            return generated;
        } catch (IOException exception) {
            LOGGER.warn("Failed to generate default portrait reaction rule JSON files in {}.", ruleDirectory, exception);
            return 0;
        }
    }

    /**
     * Returns true only when this call wrote the file. An existing target, even an empty or edited
     * one, is left alone and returns false. Missing parent folders, such as the namespace folder,
     * are created first.
     */
    public static boolean copyDefaultRuleFile(Resource resource, Path target) {
        if (Files.exists(target)) {
            return false;
        }
        try {
            Files.createDirectories(target.getParent());
            try (InputStream inputStream = resource.open()) {
                Files.copy(inputStream, target);
            }
            return true;
        } catch (IOException exception) {
            LOGGER.warn("Failed to generate default portrait reaction rule JSON file {}.", target, exception);
            return false;
        }
    }

    /**
     * Delegates to the loader so that defaults are written to the same folder the loader later
     * scans.
     */
    public static Path gameRuleDirectory(Path gameDirectory) {
        return ClientPortraitReactionRuleLoader.gameRuleDirectory(gameDirectory);
    }

    /**
     * Builds ruleDirectory/namespace/path.json and normalizes it. For example, an id with a path
     * containing ../../ would resolve outside the folder, so it is rejected with an
     * IllegalArgumentException.
     */
    public static Path defaultRuleFile(Path ruleDirectory, ResourceLocation id) {
        Path target = ruleDirectory.resolve(id.getNamespace()).resolve(id.getPath() + ClientPortraitReactionRuleLoader.JSON_EXTENSION).normalize();
        if (!target.startsWith(ruleDirectory.normalize())) {
            throw new IllegalArgumentException("Portrait reaction rule id escapes the rule directory: " + id);
        }
        return target;
    }
}
