/*
 * Builds id-keyed maps of ambient speech rules from two sources: JSON resources under the bundled
 * rule directory of a resource manager, and loose JSON files plus zip archives under the game
 * directory's rule folder. Each JSON document is read into a tree and handed to parseRule. A
 * failure for one file is recorded as an error message and logged, and the remaining files are
 * still read. Files are read in sorted path order into a LinkedHashMap, so when two files give the
 * same id the one read later replaces the earlier rule. The game-directory path also builds a
 * fingerprint string from paths, sizes, times and CRCs, which it returns with the rules.
 */
package com.renrevik.nekomusume.client.ambient.data;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.mojang.logging.LogUtils;
import com.renrevik.nekomusume.client.NekomusumeClientResourceLocations;
import com.renrevik.nekomusume.client.ambient.AmbientSpeechRule;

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

/**
 * Parses ambient speech rules from bundled datapack resources and game-directory files.
 */
public final class ClientAmbientSpeechRuleLoader {
    public static final String BUNDLED_RULE_DIRECTORY = "ambient_speech_rules";
    /**
     * Game-directory rules live under gameDirectory/nekomusume/ambient_speech_rules, as assembled
     * by gameRuleDirectory.
     */
    public static final String GAME_DATA_DIRECTORY = "nekomusume";
    public static final String GAME_RULE_CATEGORY = "ambient_speech_rules";
    public static final String JSON_EXTENSION = ".json";
    public static final String ZIP_EXTENSION = ".zip";
    /**
     * Shared Gson used only to turn readers into JsonElement trees; the rule objects themselves
     * come from AmbientSpeechRuleJsonParser.
     */
    public static final Gson GSON = new Gson();
    public static final Logger LOGGER = LogUtils.getLogger();

    /**
     * Loads every bundled JSON rule and returns the rules together with the messages for files
     * that failed, without throwing for a bad file.
     */
    public static ClientAmbientSpeechRuleLoadResult loadBundled(ResourceManager resourceManager) {
        Map<ResourceLocation, AmbientSpeechRule> rules = new LinkedHashMap<>();
        List<String> errors = new ArrayList<>();
        FileToIdConverter converter = FileToIdConverter.json(BUNDLED_RULE_DIRECTORY);
        // Sorting by the full file location string fixes the parse order, and so which rule
        // survives when two files produce the same id.
        List<Map.Entry<ResourceLocation, Resource>> entries = converter.listMatchingResources(resourceManager)
                .entrySet()
                .stream()
                .sorted(Comparator.comparing(entry -> entry.getKey().toString()))
                .toList();

        for (Map.Entry<ResourceLocation, Resource> entry : entries) {
            // fileToId strips the directory prefix and the .json suffix, so
            // ns:ambient_speech_rules/cat/purr.json becomes ns:cat/purr.
            ResourceLocation id = converter.fileToId(entry.getKey());
            try (Reader reader = entry.getValue().openAsReader()) {
                parseRule(id, GsonHelper.fromJson(GSON, reader, JsonElement.class), rules);
            } catch (IOException | IllegalArgumentException | JsonParseException | ResourceLocationException exception) {
                errors.add("Failed to parse bundled ambient speech rule " + id + ": " + exception.getMessage());
                LOGGER.warn("Failed to parse bundled ambient speech rule {}", id, exception);
            }
        }

        return new ClientAmbientSpeechRuleLoadResult(rules, errors);
    }

    /**
     * Creates the rule folder if it is missing, then reads loose JSON files before zip archives,
     * so a zip rule with the same id replaces a loose-file rule.
     */
    public static ClientAmbientSpeechRuleDirectorySnapshot loadGameDirectory(Path gameDirectory) {
        Path ruleDirectory = gameRuleDirectory(gameDirectory);
        Map<ResourceLocation, AmbientSpeechRule> rules = new LinkedHashMap<>();
        List<String> errors = new ArrayList<>();
        // The fingerprint starts with the absolute normalized folder path; each scanned file and
        // zip entry then appends its own segment.
        StringBuilder fingerprint = new StringBuilder(ruleDirectory.toAbsolutePath().normalize().toString());

        try {
            Files.createDirectories(ruleDirectory);
            loadDirectoryRules(ruleDirectory, rules, errors, fingerprint);
            loadZipRules(ruleDirectory, rules, errors, fingerprint);
        } catch (IOException exception) {
            errors.add("Failed to scan ambient speech rule directory " + ruleDirectory + ": " + exception.getMessage());
            LOGGER.warn("Failed to scan ambient speech rule directory {}", ruleDirectory, exception);
        }

        return new ClientAmbientSpeechRuleDirectorySnapshot(
                fingerprint.toString(),
                new ClientAmbientSpeechRuleLoadResult(rules, errors)
        );
    }

    public static Path gameRuleDirectory(Path gameDirectory) {
        return gameDirectory.resolve(GAME_DATA_DIRECTORY).resolve(GAME_RULE_CATEGORY);
    }

    private static void loadDirectoryRules(
            Path ruleDirectory,
            Map<ResourceLocation, AmbientSpeechRule> rules,
            List<String> errors,
            StringBuilder fingerprint
    ) throws IOException {
        List<Path> files;
        // Files.walk recurses into subfolders; the stream is closed to release the open directory
        // handles.
        try (Stream<Path> stream = Files.walk(ruleDirectory)) {
            files = stream
                    .filter(Files::isRegularFile)
                    .filter(path -> path.getFileName().toString().endsWith(JSON_EXTENSION))
                    .sorted(Comparator.comparing(path -> ruleDirectory.relativize(path).toString()))
                    .toList();
        }

        for (Path file : files) {
            // Appends a segment such as |cat/purr.json:512 followed by the modification time in
            // milliseconds; these reads sit outside the per-file try, so an IOException from them
            // ends the whole scan in loadGameDirectory.
            fingerprint.append('|')
                    .append(ruleDirectory.relativize(file))
                    .append(':')
                    .append(Files.size(file))
                    .append(':')
                    .append(Files.getLastModifiedTime(file).toMillis());
            try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
                // The id is built inside the try so that a path that cannot form a valid id
                // becomes a per-file error.
                ResourceLocation id = idFromGameFile(ruleDirectory, file);
                parseRule(id, GsonHelper.fromJson(GSON, reader, JsonElement.class), rules);
            } catch (IOException | IllegalArgumentException | JsonParseException | ResourceLocationException exception) {
                errors.add("Failed to parse ambient speech rule " + file + ": " + exception.getMessage());
                LOGGER.warn("Failed to parse ambient speech rule {}", file, exception);
            }
        }
    }

    /**
     * Walks the rule folder for .zip files in relative-path order and parses the JSON entries of
     * each archive in entry-name order.
     */
    private static void loadZipRules(
            Path ruleDirectory,
            Map<ResourceLocation, AmbientSpeechRule> rules,
            List<String> errors,
            StringBuilder fingerprint
    ) throws IOException {
        List<Path> files;
        try (Stream<Path> stream = Files.walk(ruleDirectory)) {
            files = stream
                    .filter(Files::isRegularFile)
                    .filter(path -> path.getFileName().toString().endsWith(ZIP_EXTENSION))
                    .sorted(Comparator.comparing(path -> ruleDirectory.relativize(path).toString()))
                    .toList();
        }

        for (Path file : files) {
            fingerprint.append('|')
                    .append(ruleDirectory.relativize(file))
                    .append(':')
                    .append(Files.size(file))
                    .append(':')
                    .append(Files.getLastModifiedTime(file).toMillis());
            // An archive that cannot be opened or read becomes a single error, and the next
            // archive is still processed.
            try (ZipFile zipFile = new ZipFile(file.toFile())) {
                // Entry names are matched after backslashes become slashes; __MACOSX entries pass
                // this filter and are dropped by the blank rulePath check below.
                List<? extends ZipEntry> entries = Collections.list(zipFile.entries()).stream()
                        .filter(entry -> !entry.isDirectory())
                        .filter(entry -> normalizeZipEntry(entry.getName()).endsWith(JSON_EXTENSION))
                        .sorted(Comparator.comparing(ZipEntry::getName))
                        .toList();
                for (ZipEntry entry : entries) {
                    String rulePath = rulePathFromZipEntry(entry.getName());
                    // Skipped entries add neither an error nor a fingerprint segment.
                    if (rulePath.isBlank()) {
                        continue;
                    }

                    // Zip entries use ! between the archive and entry path, with the entry's size
                    // and CRC; ZipEntry reports -1 for either when it is unknown.
                    fingerprint.append('|')
                            .append(ruleDirectory.relativize(file))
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
                        errors.add("Failed to parse ambient speech rule " + file + "!" + entry.getName() + ": " + exception.getMessage());
                        LOGGER.warn("Failed to parse ambient speech rule {}!{}", file, entry.getName(), exception);
                    }
                }
            } catch (IOException exception) {
                errors.add("Failed to read ambient speech rule zip " + file + ": " + exception.getMessage());
                LOGGER.warn("Failed to read ambient speech rule zip {}", file, exception);
            }
        }
    }

    /**
     * A relative path such as myns/cat/purr.json yields the id myns:cat/purr.
     */
    public static ResourceLocation idFromGameFile(Path ruleDirectory, Path file) {
        return idFromRelativeRulePath(ruleDirectory.relativize(file).toString());
    }

    /**
     * Turns backslashes into slashes and drops a trailing .json; the part before the first slash
     * becomes the namespace only when that slash is not at index 0, otherwise the whole string
     * goes to NekomusumeClientResourceLocations.location, so purr.json becomes location("purr").
     */
    public static ResourceLocation idFromRelativeRulePath(String relativePath) {
        String relative = relativePath.replace('\\', '/').replaceAll("\\.json$", "");
        int slash = relative.indexOf('/');
        if (slash > 0) {
            return ResourceLocation.fromNamespaceAndPath(relative.substring(0, slash), relative.substring(slash + 1));
        }
        return NekomusumeClientResourceLocations.location(relative);
    }

    /**
     * Maps an archive entry name to a rule path, returning an empty string for non-JSON or
     * __MACOSX entries.
     */
    public static String rulePathFromZipEntry(String entryName) {
        String normalized = normalizeZipEntry(entryName);
        if (!normalized.endsWith(JSON_EXTENSION) || normalized.startsWith("__MACOSX/")) {
            return "";
        }

        String categoryPrefix = GAME_RULE_CATEGORY + "/";
        // ambient_speech_rules/myns/purr.json becomes myns/purr.json.
        if (normalized.startsWith(categoryPrefix)) {
            return normalized.substring(categoryPrefix.length());
        }

        String nestedCategoryPrefix = "/" + GAME_RULE_CATEGORY + "/";
        // Uses the first nested occurrence, so pack/ambient_speech_rules/myns/purr.json also
        // becomes myns/purr.json; names without the category are returned whole.
        int nestedCategoryIndex = normalized.indexOf(nestedCategoryPrefix);
        if (nestedCategoryIndex >= 0) {
            return normalized.substring(nestedCategoryIndex + nestedCategoryPrefix.length());
        }

        return normalized;
    }

    private static String normalizeZipEntry(String entryName) {
        return entryName.replace('\\', '/');
    }

    /**
     * The map key is the id on the parsed rule, not the id argument, and put replaces any rule
     * already stored under that key.
     */
    public static void parseRule(ResourceLocation id, JsonElement json, Map<ResourceLocation, AmbientSpeechRule> rules) {
        AmbientSpeechRule rule = AmbientSpeechRuleJsonParser.parseRule(id, json);
        rules.put(rule.id(), rule);
    }
}
