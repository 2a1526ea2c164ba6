/*
 * Reads dialogue flow nodes from two sources. The first is the bundled dialogue_flow_nodes
 * resources, read through a ResourceManager. The second is the game directory's
 * nekomusume/dialogue_flow_nodes folder: first its loose JSON files, then the JSON entries inside
 * any zip beneath it. Each file becomes a ResourceLocation id, is parsed by DialogueFlowJsonParser
 * and is put into one insertion-ordered map, where a later node with the same id replaces an
 * earlier one. A file that fails becomes an error string, and the scan goes on.
 */
package com.renrevik.nekomusume.client.dialogue.data;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.mojang.logging.LogUtils;
import com.renrevik.nekomusume.client.NekomusumeClientResourceLocations;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import net.minecraft.ResourceLocationException;
import net.minecraft.resources.FileToIdConverter;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.util.GsonHelper;

import org.slf4j.Logger;

public final class DialogueFlowLoader {
    public static final String BUNDLED_DIRECTORY = "dialogue_flow_nodes";
    public static final String GAME_DATA_DIRECTORY = "nekomusume";
    public static final String GAME_CATEGORY = "dialogue_flow_nodes";
    public static final String JSON_EXTENSION = ".json";
    public static final String ZIP_EXTENSION = ".zip";
    /**
     * The shared Gson only feeds GsonHelper.fromJson to get raw JsonElements; the node parser does
     * the typed reading.
     */
    public static final Gson GSON = new Gson();
    public static final Logger LOGGER = LogUtils.getLogger();

    private DialogueFlowLoader() {
    }

    public static DialogueFlowLoadResult loadBundled(ResourceManager resourceManager) {
        Map<ResourceLocation, DialogueFlowNode> nodes = new LinkedHashMap<>();
        List<String> errors = new ArrayList<>();

        FileToIdConverter converter = FileToIdConverter.json(BUNDLED_DIRECTORY);
        List<Map.Entry<ResourceLocation, Resource>> entries = converter.listMatchingResources(resourceManager)
                .entrySet().stream()
                .sorted(Comparator.comparing(entry -> entry.getKey().toString()))
                .toList();

        for (Map.Entry<ResourceLocation, Resource> entry : entries) {
            // The id is the resource path without the directory prefix and .json, so
            // nekomusume:dialogue_flow_nodes/greet/hello.json becomes nekomusume:greet/hello.
            ResourceLocation id = converter.fileToId(entry.getKey());
            try (Reader reader = entry.getValue().openAsReader()) {
                JsonElement json = GsonHelper.fromJson(GSON, reader, JsonElement.class);
                parseNode(id, json, nodes);
            } catch (IOException | IllegalArgumentException | JsonParseException | ResourceLocationException exception) {
                errors.add("Failed to parse bundled dialogue flow node " + id + ": " + exception.getMessage());
                LOGGER.warn("Failed to parse bundled dialogue flow node {}", id, exception);
            }
        }

        return new DialogueFlowLoadResult(nodes, errors);
    }

    public static DialogueFlowDirectorySnapshot loadGameDirectory(Path gameDirectory) {
        Path directory = gameNodeDirectory(gameDirectory);
        Map<ResourceLocation, DialogueFlowNode> nodes = new LinkedHashMap<>();
        List<String> errors = new ArrayList<>();
        // The fingerprint starts with the absolute folder path, then gets one segment per file or
        // zip entry, so a change to any of them changes the string.
        StringBuilder fingerprint = new StringBuilder(directory.toAbsolutePath().normalize().toString());

        try {
            // Creating the folder first means a fresh install scans an empty directory instead of
            // failing.
            Files.createDirectories(directory);
            // Loose files load before zips, so a zip entry with the same id as a loose file
            // overrides it.
            loadDirectoryNodes(directory, nodes, errors, fingerprint);
            loadZipNodes(directory, nodes, errors, fingerprint);
        } catch (IOException exception) {
            errors.add("Failed to scan dialogue flow node directory " + directory + ": " + exception.getMessage());
            LOGGER.warn("Failed to scan dialogue flow node directory {}", directory, exception);
        }

        return new DialogueFlowDirectorySnapshot(fingerprint.toString(), new DialogueFlowLoadResult(nodes, errors));
    }

    public static Path gameNodeDirectory(Path gameDirectory) {
        return gameDirectory.resolve(GAME_DATA_DIRECTORY).resolve(GAME_CATEGORY);
    }

    public static ResourceLocation idFromGameFile(Path directory, Path file) {
        return idFromRelativePath(directory.relativize(file).toString());
    }

    public static ResourceLocation idFromRelativePath(String relativePath) {
        // Backslashes become slashes so Windows paths split the same way, and only a trailing
        // .json is removed.
        String relative = relativePath.replace('\\', '/').replaceAll("\\.json$", "");
        int slash = relative.indexOf('/');
        // The first segment becomes the namespace, so nekomusume/greet/hello.json gives
        // nekomusume:greet/hello, while hello.json, having no slash, goes to
        // NekomusumeClientResourceLocations.location("hello").
        if (slash > 0) {
            return ResourceLocation.fromNamespaceAndPath(relative.substring(0, slash), relative.substring(slash + 1));
        }
        return NekomusumeClientResourceLocations.location(relative);
    }

    public static String pathFromZipEntry(String entryName) {
        String normalized = normalizeZipEntry(entryName);
        // Non-JSON entries and the __MACOSX metadata folder return an empty string, which
        // loadZipNodes skips.
        if (!normalized.endsWith(JSON_EXTENSION) || normalized.startsWith("__MACOSX/")) {
            return "";
        }

        String categoryPrefix = GAME_CATEGORY + "/";
        // The category folder may sit at the zip root: dialogue_flow_nodes/nekomusume/a.json gives
        // nekomusume/a.json.
        if (normalized.startsWith(categoryPrefix)) {
            return normalized.substring(categoryPrefix.length());
        }

        String nestedCategoryPrefix = "/" + categoryPrefix;
        int nestedCategoryIndex = normalized.indexOf(nestedCategoryPrefix);
        // It may also sit under a wrapper folder: pack/dialogue_flow_nodes/x/b.json gives
        // x/b.json, cut at the first such segment.
        if (nestedCategoryIndex >= 0) {
            return normalized.substring(nestedCategoryIndex + nestedCategoryPrefix.length());
        }

        // Otherwise the entry path is used as is, so a zip of bare namespace folders works
        // directly.
        return normalized;
    }

    public static void parseNode(
            ResourceLocation id,
            JsonElement json,
            Map<ResourceLocation, DialogueFlowNode> nodes
    ) {
        DialogueFlowNode node = DialogueFlowJsonParser.parseNode(id, json);
        // Keyed by the node's own id, so put replaces any earlier node with that id.
        nodes.put(node.id(), node);
    }

    private static void loadDirectoryNodes(
            Path directory,
            Map<ResourceLocation, DialogueFlowNode> nodes,
            List<String> errors,
            StringBuilder fingerprint
    ) throws IOException {
        List<Path> files;
        try (Stream<Path> stream = Files.walk(directory)) {
            // The walk reaches all depths, and sorting by relative path makes the load order
            // independent of the filesystem's listing order.
            files = stream.filter(Files::isRegularFile)
                    .filter(path -> path.getFileName().toString().endsWith(JSON_EXTENSION))
                    .sorted(Comparator.comparing(path -> directory.relativize(path).toString()))
                    .toList();
        }

        for (Path file : files) {
            // Each file adds |relativePath:size:modifiedMillis before parsing, so editing a file
            // that fails to parse still changes the fingerprint.
            fingerprint.append('|')
                    .append(directory.relativize(file))
                    .append(':')
                    .append(Files.size(file))
                    .append(':')
                    .append(Files.getLastModifiedTime(file).toMillis());
            // JSON is always decoded as UTF-8, whatever the platform charset is.
            try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
                ResourceLocation id = idFromGameFile(directory, file);
                JsonElement json = GsonHelper.fromJson(GSON, reader, JsonElement.class);
                parseNode(id, json, nodes);
            } catch (IOException | IllegalArgumentException | JsonParseException | ResourceLocationException exception) {
                errors.add("Failed to parse dialogue flow node " + file + ": " + exception.getMessage());
                LOGGER.warn("Failed to parse dialogue flow node {}", file, exception);
            }
        }
    }

    private static void loadZipNodes(
            Path directory,
            Map<ResourceLocation, DialogueFlowNode> nodes,
            List<String> errors,
            StringBuilder fingerprint
    ) throws IOException {
        List<Path> files;
        try (Stream<Path> stream = Files.walk(directory)) {
            // Zips are found anywhere in the tree, but their entries take ids from their inner
            // paths, not from where the zip sits.
            files = stream.filter(Files::isRegularFile)
                    .filter(path -> path.getFileName().toString().endsWith(ZIP_EXTENSION))
                    .sorted(Comparator.comparing(path -> directory.relativize(path).toString()))
                    .toList();
        }

        for (Path file : files) {
            fingerprint.append('|')
                    .append(directory.relativize(file))
                    .append(':')
                    .append(Files.size(file))
                    .append(':')
                    .append(Files.getLastModifiedTime(file).toMillis());
            try (ZipFile zipFile = new ZipFile(file.toFile())) {
                // Sorting entries by name fixes which one wins when two entries give the same id.
                List<? extends ZipEntry> entries = Collections.list(zipFile.entries()).stream()
                        .filter(entry -> !entry.isDirectory())
                        .filter(entry -> normalizeZipEntry(entry.getName()).endsWith(JSON_EXTENSION))
                        .sorted(Comparator.comparing(ZipEntry::getName))
                        .toList();

                for (ZipEntry entry : entries) {
                    String nodePath = pathFromZipEntry(entry.getName());
                    if (nodePath.isBlank()) {
                        continue;
                    }
                    // Entries are recorded as zipPath!entryName with size and CRC; ZipEntry
                    // reports -1 for a value the archive does not record.
                    fingerprint.append('|')
                            .append(directory.relativize(file))
                            .append('!')
                            .append(normalizeZipEntry(entry.getName()))
                            .append(':')
                            .append(entry.getSize())
                            .append(':')
                            .append(entry.getCrc());
                    // A broken entry skips only itself; the outer catch skips an archive that
                    // cannot be opened at all.
                    try (Reader reader = new InputStreamReader(zipFile.getInputStream(entry), StandardCharsets.UTF_8)) {
                        ResourceLocation id = idFromRelativePath(nodePath);
                        JsonElement json = GsonHelper.fromJson(GSON, reader, JsonElement.class);
                        parseNode(id, json, nodes);
                    } catch (IOException | IllegalArgumentException | JsonParseException | ResourceLocationException exception) {
                        errors.add("Failed to parse dialogue flow node " + file + "!" + entry.getName() + ": " + exception.getMessage());
                        LOGGER.warn("Failed to parse dialogue flow node {}!{}", file, entry.getName(), exception);
                    }
                }
            } catch (IOException exception) {
                errors.add("Failed to read dialogue flow node zip " + file + ": " + exception.getMessage());
                LOGGER.warn("Failed to read dialogue flow node zip {}", file, exception);
            }
        }
    }

    private static String normalizeZipEntry(String entryName) {
        return entryName.replace('\\', '/');
    }
}
