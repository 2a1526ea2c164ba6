/*
 * Seeds the game directory with the bundled rule JSON files so they can be edited. It lists every
 * matching resource, sorts the entries by rule id, and copies each one only when no file exists at
 * its target, so existing files are left as they are. It returns the number of files written; a
 * null argument or a failure to create the rule directory yields 0.
 */
package com.renrevik.nekomusume.client.ambient.data;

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

/**
 * Copies default ambient speech JSON rules from the resource manager into the game rule directory.
 */
public final class ClientAmbientSpeechRuleDefaultPack {
	public static final Logger LOGGER = LogUtils.getLogger();

	public static int ensureGameDirectoryDefaults(Path gameDirectory, ResourceManager resourceManager) {
		if (gameDirectory == null || resourceManager == null) {
			return 0;
		}

		Path ruleDirectory = gameRuleDirectory(gameDirectory);
		try {
			Files.createDirectories(ruleDirectory);
			FileToIdConverter converter = FileToIdConverter.json(ClientAmbientSpeechRuleLoader.BUNDLED_RULE_DIRECTORY);
			// Sorting by rule id fixes the processing order instead of relying on the resource
			// map's iteration order.
			List<Map.Entry<ResourceLocation, Resource>> entries = converter.listMatchingResources(resourceManager).entrySet().stream()
					.sorted(Comparator.comparing(entry -> converter.fileToId(entry.getKey()).toString()))
					.toList();

			int generated = 0;
			for (Map.Entry<ResourceLocation, Resource> entry : entries) {
				ResourceLocation id = converter.fileToId(entry.getKey());
				Path target = defaultRuleFile(ruleDirectory, id);
				// A failed copy is logged inside copyDefaultRuleFile and simply not counted, so
				// one bad file does not stop the rest.
				if (copyDefaultRuleFile(entry.getValue(), target)) {
					generated++;
				}
			}
			if (generated > 0) {
				LOGGER.info("Generated {} default ambient speech rule JSON files in {}.", generated, ruleDirectory.toAbsolutePath().normalize());
			}
			return generated;
		} catch (IOException exception) {
			LOGGER.warn("Failed to generate default ambient speech rule JSON files in {}.", ruleDirectory, exception);
			return 0;
		}
	}

	public static boolean copyDefaultRuleFile(Resource resource, Path target) {
		// If a file appears between this check and the copy, Files.copy without REPLACE_EXISTING
		// throws, and that ends in the warning path below instead of overwriting it.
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
			LOGGER.warn("Failed to generate default ambient speech rule JSON file {}.", target, exception);
			return false;
		}
	}

	public static Path gameRuleDirectory(Path gameDirectory) {
		return ClientAmbientSpeechRuleLoader.gameRuleDirectory(gameDirectory);
	}

	public static Path defaultRuleFile(Path ruleDirectory, ResourceLocation id) {
		// The id maps to a namespace folder holding the path plus the loader's JSON extension, so
		// nested paths become nested folders.
		Path target = ruleDirectory
				.resolve(id.getNamespace())
				.resolve(id.getPath() + ClientAmbientSpeechRuleLoader.JSON_EXTENSION)
				.normalize();
		// Segments such as .. can move the normalized path outside the rule directory, and the
		// prefix check turns such an id into an exception.
		if (!target.startsWith(ruleDirectory.normalize())) {
			throw new IllegalArgumentException("Ambient speech rule id escapes the rule directory: " + id);
		}
		return target;
	}
}
