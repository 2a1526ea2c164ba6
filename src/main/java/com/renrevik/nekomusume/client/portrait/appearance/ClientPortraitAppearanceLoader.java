/*
 * Reads portrait appearance JSON into definitions keyed by resource id from two sources: bundled
 * resources under portrait_appearances through the resource manager, and a folder under the game
 * directory holding loose .json files and .zip archives. Each file is parsed in its own try block,
 * so a bad file adds a message to the error list while the rest still load. Every path goes
 * through parseAppearance, which puts into one shared map, so a later file with the same id
 * replaces an earlier one; files are sorted first to keep that order stable. The directory scan
 * also builds a fingerprint from file names, sizes, times and zip CRCs.
 */
package com.renrevik.nekomusume.client.portrait.appearance;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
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

public final class ClientPortraitAppearanceLoader {
    public static final String BUNDLED_DIRECTORY = "portrait_appearances";
    /**
     * Game-directory files live in gameDirectory/nekomusume/portrait_appearances, as
     * gameAppearanceDirectory resolves.
     */
    public static final String GAME_DATA_DIRECTORY = "nekomusume";
    public static final String GAME_CATEGORY = "portrait_appearances";
    public static final String JSON_EXTENSION = ".json";
    public static final String ZIP_EXTENSION = ".zip";
    public static final Gson GSON = new Gson();
    public static final Logger LOGGER = LogUtils.getLogger();

    private ClientPortraitAppearanceLoader() {
    }

    /**
     * Lists every .json under portrait_appearances in the resource manager and maps each file
     * location to an id with the same converter, e.g. example:portrait_appearances/happy.json
     * becomes example:happy.
     */
    public static ClientPortraitAppearanceLoadResult loadBundled(ResourceManager resourceManager) {
        Map<ResourceLocation, PortraitAppearanceDefinition> appearances = new LinkedHashMap<>();
        List<String> errors = new ArrayList<>();
        FileToIdConverter converter = FileToIdConverter.json(BUNDLED_DIRECTORY);

        // Sorting by the location string gives the same map and error order on every reload.
        List<Map.Entry<ResourceLocation, Resource>> entries = converter.listMatchingResources(resourceManager).entrySet().stream()
                .sorted(Comparator.comparing(entry -> entry.getKey().toString()))
                .toList();
        for (Map.Entry<ResourceLocation, Resource> entry : entries) {
            // The id is taken before the try so the error message can name it even when reading
            // fails.
            ResourceLocation id = converter.fileToId(entry.getKey());
            try (Reader reader = entry.getValue().openAsReader()) {
                JsonElement element = GsonHelper.fromJson(GSON, reader, JsonElement.class);
                parseAppearance(id, element, appearances);
            } catch (IOException | IllegalArgumentException | JsonParseException | ResourceLocationException exception) {
                // Catching per file lets the loop go on; IllegalArgumentException and
                // ResourceLocationException cover bad ids or values thrown while parsing.
                errors.add("Failed to parse bundled portrait appearance " + id + ": " + exception.getMessage());
                LOGGER.warn("Failed to parse bundled portrait appearance {}", id, exception);
            }
        }

        return new ClientPortraitAppearanceLoadResult(appearances, errors);
    }

    /**
     * Loads loose JSON before zip archives, so a zip entry with the same id as a loose file
     * replaces it. An IOException while walking, sizing or timestamping stops the scan at that
     * point, but what was already loaded is kept along with one error message.
     */
    public static ClientPortraitAppearanceDirectorySnapshot loadGameDirectory(Path gameDirectory) {
        Path directory = gameAppearanceDirectory(gameDirectory);
        Map<ResourceLocation, PortraitAppearanceDefinition> appearances = new LinkedHashMap<>();
        List<String> errors = new ArrayList<>();
        // The fingerprint starts with the absolute normalized folder path, and each scanned file
        // or zip entry appends its own segment.
        StringBuilder fingerprint = new StringBuilder(directory.toAbsolutePath().normalize().toString());

        try {
            // createDirectories does nothing when the folder already exists, and creates an empty
            // one on first use.
            Files.createDirectories(directory);
            loadDirectoryAppearances(directory, appearances, errors, fingerprint);
            loadZipAppearances(directory, appearances, errors, fingerprint);
        } catch (IOException exception) {
            errors.add("Failed to scan portrait appearance directory " + directory + ": " + exception.getMessage());
            LOGGER.warn("Failed to scan portrait appearance directory {}", directory, exception);
        }

        return new ClientPortraitAppearanceDirectorySnapshot(
                fingerprint.toString(),
                new ClientPortraitAppearanceLoadResult(appearances, errors)
        );
    }

    /**
     * Resolves gameDirectory/nekomusume/portrait_appearances without touching the file system.
     */
    public static Path gameAppearanceDirectory(Path gameDirectory) {
        return gameDirectory.resolve(GAME_DATA_DIRECTORY).resolve(GAME_CATEGORY);
    }

    /**
     * Walks the folder recursively for regular .json files, sorted by relative path so nested
     * files load in a fixed order.
     */
    private static void loadDirectoryAppearances(
            Path directory,
            Map<ResourceLocation, PortraitAppearanceDefinition> appearances,
            List<String> errors,
            StringBuilder fingerprint
    ) throws IOException {
        List<Path> files;
        // The walk stream holds open directory handles, so try-with-resources closes it once the
        // list is collected.
        try (Stream<Path> walk = Files.walk(directory)) {
            files = walk
                    .filter(Files::isRegularFile)
                    .filter(path -> path.getFileName().toString().endsWith(JSON_EXTENSION))
                    .sorted(Comparator.comparing(path -> directory.relativize(path).toString()))
                    .toList();
        }

        for (Path file : files) {
            // Appends a segment such as "|example/happy.json:120:5000" (relative path, byte size,
            // modified millis); these calls sit outside the per-file try, so their IOException
            // ends the whole scan.
            fingerprint.append('|')
                    .append(directory.relativize(file))
                    .append(':')
                    .append(Files.size(file))
                    .append(':')
                    .append(Files.getLastModifiedTime(file).toMillis());
            try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
                // Inside the try, so a path that makes no valid id is reported as this file's
                // error and skipped.
                ResourceLocation id = idFromGameFile(directory, file);
                JsonElement element = GsonHelper.fromJson(GSON, reader, JsonElement.class);
                parseAppearance(id, element, appearances);
            } catch (IOException | IllegalArgumentException | JsonParseException | ResourceLocationException exception) {
                errors.add("Failed to parse portrait appearance " + file + ": " + exception.getMessage());
                LOGGER.warn("Failed to parse portrait appearance {}", file, exception);
            }
        }
    }

    /**
     * Walks the folder recursively for .zip files and reads each .json entry inside, skipping
     * directory entries and names that pathFromZipEntry rejects.
     */
    private static void loadZipAppearances(
            Path directory,
            Map<ResourceLocation, PortraitAppearanceDefinition> appearances,
            List<String> errors,
            StringBuilder fingerprint
    ) throws IOException {
        List<Path> files;
        try (Stream<Path> walk = Files.walk(directory)) {
            files = walk
                    .filter(Files::isRegularFile)
                    .filter(path -> path.getFileName().toString().endsWith(ZIP_EXTENSION))
                    .sorted(Comparator.comparing(path -> directory.relativize(path).toString()))
                    .toList();
        }

        for (Path file : files) {
            // Each archive gets its own segment, in the same form as a loose file, before its
            // entries add theirs.
            fingerprint.append('|')
                    .append(directory.relativize(file))
                    .append(':')
                    .append(Files.size(file))
                    .append(':')
                    .append(Files.getLastModifiedTime(file).toMillis());
            try (ZipFile zipFile = new ZipFile(file.toFile())) {
                // Entries are sorted by raw name so ids load in a stable order; the extension
                // check sees backslash names in slash form.
                List<? extends ZipEntry> entries = Collections.list(zipFile.entries()).stream()
                        .filter(entry -> !entry.isDirectory())
                        .filter(entry -> normalizeZipEntry(entry.getName()).endsWith(JSON_EXTENSION))
                        .sorted(Comparator.comparing(ZipEntry::getName))
                        .toList();
                for (ZipEntry entry : entries) {
                    String appearancePath = pathFromZipEntry(entry.getName());
                    // Given the .json filter above, a blank path comes from a __MACOSX/ entry,
                    // which is skipped without adding a fingerprint segment.
                    if (appearancePath.isBlank()) {
                        continue;
                    }
                    // Entry segments read like "|packs/a.zip!example/happy.json:120:" followed by
                    // the CRC; ZipEntry reports -1 for a size or CRC the archive does not record.
                    fingerprint.append('|')
                            .append(directory.relativize(file))
                            .append('!')
                            .append(normalizeZipEntry(entry.getName()))
                            .append(':')
                            .append(entry.getSize())
                            .append(':')
                            .append(entry.getCrc());
                    // Reads the entry as UTF-8 straight from the open ZipFile, with no temporary
                    // file.
                    try (Reader reader = new InputStreamReader(zipFile.getInputStream(entry), StandardCharsets.UTF_8)) {
                        ResourceLocation id = idFromRelativePath(appearancePath);
                        JsonElement element = GsonHelper.fromJson(GSON, reader, JsonElement.class);
                        parseAppearance(id, element, appearances);
                    } catch (IOException | IllegalArgumentException | JsonParseException | ResourceLocationException exception) {
                        // Errors name the archive and entry joined by '!', matching the
                        // fingerprint form.
                        errors.add("Failed to parse portrait appearance " + file + "!" + entry.getName() + ": " + exception.getMessage());
                        LOGGER.warn("Failed to parse portrait appearance {}!{}", file, entry.getName(), exception);
                    }
                }
            } catch (IOException exception) {
                // Catches failures to open or list an archive, e.g. a corrupt zip, so the
                // remaining archives still load.
                errors.add("Failed to read portrait appearance zip " + file + ": " + exception.getMessage());
                LOGGER.warn("Failed to read portrait appearance zip {}", file, exception);
            }
        }
    }

    /**
     * Requires a JSON object (GsonHelper throws JsonSyntaxException, a JsonParseException,
     * otherwise) and puts the parsed definition, replacing any earlier one with the same id.
     */
    public static void parseAppearance(
            ResourceLocation id,
            JsonElement json,
            Map<ResourceLocation, PortraitAppearanceDefinition> appearances
    ) {
        JsonObject object = GsonHelper.convertToJsonObject(json, "portrait appearance");
        PortraitAppearanceDefinition appearance = PortraitAppearanceJsonParser.parseAppearance(id, object);
        appearances.put(id, appearance);
    }

    /**
     * Uses the path relative to the folder root, so example/happy.json under the folder becomes
     * example:happy.
     */
    public static ResourceLocation idFromGameFile(Path directory, Path file) {
        return idFromRelativePath(directory.relativize(file).toString());
    }

    /**
     * Backslashes become slashes and a trailing .json is dropped; the first segment becomes the
     * namespace and the rest the path, e.g. "example/faces/happy.json" gives example:faces/happy.
     * With no slash, or only a leading one, the whole string goes to
     * NekomusumeClientResourceLocations.location. Invalid characters throw
     * ResourceLocationException, which callers catch.
     */
    public static ResourceLocation idFromRelativePath(String relativePath) {
        String relative = relativePath
                .replace('\\', '/')
                .replaceAll("\\.json$", "");
        int slash = relative.indexOf('/');
        if (slash > 0) {
            return ResourceLocation.fromNamespaceAndPath(relative.substring(0, slash), relative.substring(slash + 1));
        }
        return NekomusumeClientResourceLocations.location(relative);
    }

    /**
     * Maps an entry name to the path idFromRelativePath expects: "" for non-JSON or __MACOSX/
     * entries, the rest after a leading portrait_appearances/, or the rest after the first
     * /portrait_appearances/ anywhere, e.g. "pack/portrait_appearances/example/happy.json" gives
     * "example/happy.json"; any other name is kept whole.
     */
    public static String pathFromZipEntry(String entryName) {
        String normalized = normalizeZipEntry(entryName);
        if (!normalized.endsWith(JSON_EXTENSION) || normalized.startsWith("__MACOSX/")) {
            return "";
        }
        String categoryPrefix = GAME_CATEGORY + "/";
        if (normalized.startsWith(categoryPrefix)) {
            return normalized.substring(categoryPrefix.length());
        }
        String nestedCategoryPrefix = "/" + GAME_CATEGORY + "/";
        int nestedCategoryIndex = normalized.indexOf(nestedCategoryPrefix);
        if (nestedCategoryIndex >= 0) {
            return normalized.substring(nestedCategoryIndex + nestedCategoryPrefix.length());
        }
        return normalized;
    }

    /**
     * Turns backslash-separated entry names into slash form, so prefix checks and ids treat both
     * alike.
     */
    private static String normalizeZipEntry(String entryName) {
        return entryName.replace('\\', '/');
    }
}
