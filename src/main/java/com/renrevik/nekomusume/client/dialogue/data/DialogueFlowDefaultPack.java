/*
 * Copies the node JSON files bundled under the dialogue_flow_nodes resources into the game
 * directory's node folder as editable defaults. ensureGameDirectoryDefaults lists the bundled
 * resources in id order and maps each id to a target path with defaultNodeFile. It passes each
 * file to copyDefaultNodeFile, which never overwrites an existing file, and returns how many files
 * it wrote.
 */
package com.renrevik.nekomusume.client.dialogue.data;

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

public final class DialogueFlowDefaultPack {
    public static final Logger LOGGER = LogUtils.getLogger();

    private DialogueFlowDefaultPack() {
    }

    public static int ensureGameDirectoryDefaults(Path gameDirectory, ResourceManager resourceManager) {
        // Null inputs skip generation and report zero files written.
        if (gameDirectory == null || resourceManager == null) {
            return 0;
        }

        Path nodeDirectory = gameNodeDirectory(gameDirectory);

        try {
            Files.createDirectories(nodeDirectory);

            FileToIdConverter converter = FileToIdConverter.json(DialogueFlowLoader.BUNDLED_DIRECTORY);
            // Sorting by id string gives the same copy order, and the same order of log warnings,
            // on every run.
            List<Map.Entry<ResourceLocation, Resource>> entries = converter.listMatchingResources(resourceManager)
                    .entrySet().stream()
                    .sorted(Comparator.comparing(entry -> converter.fileToId(entry.getKey()).toString()))
                    .toList();

            int generated = 0;
            for (Map.Entry<ResourceLocation, Resource> entry : entries) {
                ResourceLocation id = converter.fileToId(entry.getKey());
                Path target = defaultNodeFile(nodeDirectory, id);
                if (copyDefaultNodeFile(entry.getValue(), target)) {
                    generated++;
                }
            }

            if (generated > 0) {
                LOGGER.info(
                        "Generated {} default dialogue flow node JSON files in {}.",
                        generated,
                        nodeDirectory.toAbsolutePath().normalize()
                );
            }
            return generated;
        } catch (IOException exception) {
            LOGGER.warn("Failed to generate default dialogue flow node JSON files in {}.", nodeDirectory, exception);
            return 0;
        }
    }

    public static boolean copyDefaultNodeFile(Resource resource, Path target) {
        // An existing file is left untouched so player edits survive every reload; returning false
        // keeps it out of the generated count.
        if (Files.exists(target)) {
            return false;
        }

        try {
            // Parent folders are created for each file because an id with slashes, such as
            // greet/hello, maps to nested subfolders.
            Files.createDirectories(target.getParent());
            try (InputStream inputStream = resource.open()) {
                Files.copy(inputStream, target);
            }
            return true;
        } catch (IOException exception) {
            LOGGER.warn("Failed to generate default dialogue flow node JSON file {}.", target, exception);
            return false;
        }
    }

    public static Path gameNodeDirectory(Path gameDirectory) {
        return DialogueFlowLoader.gameNodeDirectory(gameDirectory);
    }

    public static Path defaultNodeFile(Path nodeDirectory, ResourceLocation id) {
        // Files are laid out as namespace/path.json, so id nekomusume:greet/hello becomes
        // nodeDirectory/nekomusume/greet/hello.json, which DialogueFlowLoader.idFromRelativePath
        // reads back as the same id.
        Path target = nodeDirectory.resolve(id.getNamespace()).resolve(id.getPath() + DialogueFlowLoader.JSON_EXTENSION).normalize();
        // Normalizing first collapses any ".." segments, so a path that resolves outside the node
        // directory is rejected instead of written.
        if (!target.startsWith(nodeDirectory.normalize())) {
            throw new IllegalArgumentException("Dialogue flow node id escapes the node directory: " + id);
        }
        return target;
    }
}
