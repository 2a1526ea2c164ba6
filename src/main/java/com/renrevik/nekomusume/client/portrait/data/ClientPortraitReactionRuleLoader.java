/*
 * Reads portrait reaction rules from two places: bundled resources, and a
 * nekomusume/portrait_reaction_rules folder under the game directory, which can hold loose .json
 * files and .zip packs. Each source fills an id-to-rule map in order, with later entries for the
 * same id replacing earlier ones. Failures are collected as error strings instead of aborting the
 * load. For the game directory, loose files are read before zips, so a zip rule overrides a loose
 * file with the same id. A fingerprint string built from paths, sizes and timestamps or CRCs is
 * returned alongside the rules.
 */
package com.renrevik.nekomusume.client.portrait.data;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.mojang.logging.LogUtils;
import com.renrevik.nekomusume.client.NekomusumeClientResourceLocations;
import com.renrevik.nekomusume.common.portrait.PortraitReactionRule;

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

public final class ClientPortraitReactionRuleLoader {
    public static final String BUNDLED_RULE_DIRECTORY = "portrait_reaction_rules";
    public static final String GAME_DATA_DIRECTORY = "nekomusume";
    public static final String GAME_RULE_CATEGORY = "portrait_reaction_rules";
    public static final String JSON_EXTENSION = ".json";
    public static final String ZIP_EXTENSION = ".zip";

    public static final Gson GSON = new Gson();
    public static final Logger LOGGER = LogUtils.getLogger();

    private ClientPortraitReactionRuleLoader() {
    }

    /**
     * Resources are sorted by location, so when two resources map to the same id the last one in
     * sorted order wins.
     */
    public static ClientPortraitReactionRuleLoadResult loadBundled(ResourceManager resourceManager) {
        Map<ResourceLocation, PortraitReactionRule> rules = new LinkedHashMap<>();
        List<String> errors = new ArrayList<>();
        FileToIdConverter converter = FileToIdConverter.json(BUNDLED_RULE_DIRECTORY);
        List<Map.Entry<ResourceLocation, Resource>> entries = converter.listMatchingResources(resourceManager).entrySet().stream()
                .sorted(Comparator.comparing(entry -> entry.getKey().toString()))
                .toList();

        for (Map.Entry<ResourceLocation, Resource> entry : entries) {
            ResourceLocation id = converter.fileToId(entry.getKey());
            try (Reader reader = entry.getValue().openAsReader()) {
                parseRule(id, GsonHelper.fromJson(GSON, reader, JsonElement.class), rules);
            } catch (IOException | IllegalArgumentException | JsonParseException | ResourceLocationException exception) {
                errors.add("Failed to parse bundled portrait reaction rule " + id + ": " + exception.getMessage());
                LOGGER.warn("Failed to parse bundled portrait reaction rule {}", id, exception);
            }
        }

        return new ClientPortraitReactionRuleLoadResult(rules, errors);
    }

    /**
     * Creates the folder if it is missing, so a first run returns an empty result with no errors.
     * An IOException from creating or walking the folder ends the scan, but rules already parsed
     * are kept in the returned result.
     */
    public static ClientPortraitReactionRuleDirectorySnapshot loadGameDirectory(Path gameDirectory) {
        Path directory = gameRuleDirectory(gameDirectory);
        Map<ResourceLocation, PortraitReactionRule> rules = new LinkedHashMap<>();
        List<String> errors = new ArrayList<>();
        // The fingerprint starts with the absolute folder path, and each scanned file or zip entry
        // appends its own record. Two snapshots with equal fingerprints therefore saw the same
        // files with the same sizes and stamps.
        StringBuilder fingerprint = new StringBuilder(directory.toAbsolutePath().normalize().toString());

        try {
            Files.createDirectories(directory);
            loadDirectoryRules(directory, rules, errors, fingerprint);
            loadZipRules(directory, rules, errors, fingerprint);
        } catch (IOException exception) {
            errors.add("Failed to scan portrait reaction rule directory " + directory + ": " + exception.getMessage());
            LOGGER.warn("Failed to scan portrait reaction rule directory {}", directory, exception);
        }

        return new ClientPortraitReactionRuleDirectorySnapshot(fingerprint.toString(), new ClientPortraitReactionRuleLoadResult(rules, errors));
    }

    public static Path gameRuleDirectory(Path gameDirectory) {
        return gameDirectory
                .resolve(GAME_DATA_DIRECTORY)
                .resolve(GAME_RULE_CATEGORY);
    }

    /**
     * Files.walk is recursive, so .json files in any subfolder are read. Sorting by relative path
     * fixes the parse order, and with it which file wins a duplicate id.
     */
    private static void loadDirectoryRules(Path directory, Map<ResourceLocation, PortraitReactionRule> rules, List<String> errors, StringBuilder fingerprint) throws IOException {
        List<Path> files;
        try (Stream<Path> stream = Files.walk(directory)) {
            files = stream
                    .filter(Files::isRegularFile)
                    .filter(path -> path.getFileName().toString().endsWith(JSON_EXTENSION))
                    .sorted(Comparator.comparing(path -> directory.relativize(path).toString()))
                    .toList();
        }

        // The fingerprint record is added before parsing, so files that fail to parse still count
        // toward it. Size and modification time are read here, and an IOException from reading
        // them ends the whole scan.
        for (Path file : files) {
            fingerprint.append('|')
                    .append(directory.relativize(file))
                    .append(':')
                    .append(Files.size(file))
                    .append(':')
                    .append(Files.getLastModifiedTime(file).toMillis());
            try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
                ResourceLocation id = idFromGameFile(directory, file);
                parseRule(id, GsonHelper.fromJson(GSON, reader, JsonElement.class), rules);
            } catch (IOException | IllegalArgumentException | JsonParseException | ResourceLocationException exception) {
                errors.add("Failed to parse portrait reaction rule " + file + ": " + exception.getMessage());
                LOGGER.warn("Failed to parse portrait reaction rule {}", file, exception);
            }
        }
    }

    /**
     * Zips are found recursively and in relative-path order, like the loose files. Each zip is
     * opened as a whole, and only its non-directory .json entries are considered, sorted by entry
     * name.
     */
    private static void loadZipRules(Path directory, Map<ResourceLocation, PortraitReactionRule> rules, List<String> errors, StringBuilder fingerprint) throws IOException {
        List<Path> files;
        try (Stream<Path> stream = Files.walk(directory)) {
            files = stream
                    .filter(Files::isRegularFile)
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
                List<? extends ZipEntry> entries = Collections.list(zipFile.entries()).stream()
                        .filter(entry -> !entry.isDirectory())
                        .filter(entry -> normalizeZipEntry(entry.getName()).endsWith(JSON_EXTENSION))
                        .sorted(Comparator.comparing(ZipEntry::getName))
                        .toList();
                for (ZipEntry entry : entries) {
                    // Entries that rulePathFromZipEntry maps to an empty string, such as __MACOSX/
                    // metadata, are skipped before they reach the fingerprint.
                    String rulePath = rulePathFromZipEntry(entry.getName());
                    if (rulePath.isBlank()) {
                        continue;
                    }
                    // Zip entries are fingerprinted by size and CRC instead of time. The zip
                    // file's own size and time were already recorded above.
                    fingerprint.append('|')
                            .append(directory.relativize(file))
                            .append('!')
                            .append(normalizeZipEntry(entry.getName()))
                            .append(':')
                            .append(entry.getSize())
                            .append(':')
                            .append(entry.getCrc());
                    try (Reader reader = new InputStreamReader(zipFile.getInputStream(entry), StandardCharsets.UTF_8)) {
                        ResourceLocation id = idFromRelativeRulePath(rulePath);
                        parseRule(id, GsonHelper.fromJson(GSON, reader, JsonElement.class), rules);
                    } catch (IOException | IllegalArgumentException | JsonParseException | ResourceLocationException exception) {
                        errors.add("Failed to parse portrait reaction rule " + file + "!" + entry.getName() + ": " + exception.getMessage());
                        LOGGER.warn("Failed to parse portrait reaction rule {}!{}", file, entry.getName(), exception);
                    }
                }
            } catch (IOException exception) {
                errors.add("Failed to read portrait reaction rule zip " + file + ": " + exception.getMessage());
                LOGGER.warn("Failed to read portrait reaction rule zip {}", file, exception);
            }
        }
    }

    /**
     * The id comes from the path relative to the rule folder. For example, mymod/wave.json becomes
     * mymod:wave.
     */
    public static ResourceLocation idFromGameFile(Path directory, Path file) {
        return idFromRelativeRulePath(directory.relativize(file).toString());
    }

    /**
     * Backslashes become slashes and a trailing .json is removed. The first path segment becomes
     * the namespace, so sub/dir/x.json becomes sub:dir/x. A path with no slash, or one that starts
     * with a slash, goes whole to NekomusumeClientResourceLocations.location. An invalid namespace
     * or path throws ResourceLocationException, which the callers catch.
     */
    public static ResourceLocation idFromRelativeRulePath(String relativePath) {
        String relative = relativePath
                .replace('\\', '/')
                .replaceAll("\\" + JSON_EXTENSION + "$", "");
        int slash = relative.indexOf('/');
        if (slash > 0) {
            return ResourceLocation.fromNamespaceAndPath(relative.substring(0, slash), relative.substring(slash + 1));
        }
        return NekomusumeClientResourceLocations.location(relative);
    }

    /**
     * Strips everything up to and including the portrait_reaction_rules folder. For example,
     * pack/portrait_reaction_rules/mymod/a.json becomes mymod/a.json, and
     * portrait_reaction_rules/a.json becomes a.json. A zip without that folder keeps its full
     * entry path. Non-JSON entries and __MACOSX/ entries give an empty string.
     */
    public static String rulePathFromZipEntry(String entryName) {
        String normalized = normalizeZipEntry(entryName);
        if (!normalized.endsWith(JSON_EXTENSION) || normalized.startsWith("__MACOSX/")) {
            return "";
        }
        String categoryPrefix = GAME_RULE_CATEGORY + '/';
        if (normalized.startsWith(categoryPrefix)) {
            return normalized.substring(categoryPrefix.length());
        }
        String nestedCategoryPrefix = '/' + GAME_RULE_CATEGORY + '/';
        int nestedCategoryIndex = normalized.indexOf(nestedCategoryPrefix);
        if (nestedCategoryIndex >= 0) {
            return normalized.substring(nestedCategoryIndex + nestedCategoryPrefix.length());
        }
        return normalized;
    }

    /**
     * put replaces any earlier rule with the same id, which is how later files override earlier
     * ones.
     */
    public static void parseRule(ResourceLocation id, JsonElement json, Map<ResourceLocation, PortraitReactionRule> rules) {
        PortraitReactionRule rule = PortraitReactionRuleJsonParser.parseRule(id, json);
        rules.put(id, rule);
    }

    private static String normalizeZipEntry(String entryName) {
        return entryName.replace('\\', '/');
    }
}
