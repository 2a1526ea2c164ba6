// Stand-in for the client's pack resource manager: serves assets/<namespace>/... from the classpath's directories and jars.
package net.minecraft.server.packs.resources;

import com.mojang.logging.LogUtils;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import net.minecraft.resources.ResourceLocation;
import org.slf4j.Logger;

/**
 * Each classpath entry (a directory or a jar) is one pack. When several hold the same location, the first entry on
 * the classpath wins, as with ClassLoader.getResource. Files are read when opened, so edits to directories show on
 * the next listing.
 */
public class ClasspathResourceManager implements ResourceManager {
    private static final Logger LOGGER = LogUtils.getLogger();
    private static final String ASSETS = "assets/";
    private final List<Path> roots;

    /** Each entry of java.class.path is one pack. */
    public ClasspathResourceManager() {
        this.roots = Stream.of(System.getProperty("java.class.path", "").split(File.pathSeparator))
                .filter(entry -> !entry.isEmpty())
                .map(entry -> Paths.get(entry).toAbsolutePath().normalize())
                .toList();
    }

    @Override
    public Map<ResourceLocation, Resource> listResources(String path, Predicate<ResourceLocation> filter) {
        Map<ResourceLocation, Resource> resources = new LinkedHashMap<>();
        for (Path root : roots) {
            try {
                if (Files.isDirectory(root)) {
                    listDirectory(root, path, filter, resources);
                } else if (Files.isRegularFile(root)) {
                    listZip(root, path, filter, resources);
                }
            } catch (IOException | UncheckedIOException exception) {
                LOGGER.warn("Skipping unreadable classpath entry {}", root, exception);
            }
        }
        return resources;
    }

    private static void listDirectory(Path root, String path, Predicate<ResourceLocation> filter,
            Map<ResourceLocation, Resource> resources) throws IOException {
        Path assets = root.resolve(ASSETS);
        if (!Files.isDirectory(assets)) {
            return;
        }
        List<Path> files;
        try (Stream<Path> namespaces = Files.list(assets)) {
            files = namespaces.filter(Files::isDirectory)
                    .map(namespace -> namespace.resolve(path))
                    .filter(Files::isDirectory)
                    .flatMap(ClasspathResourceManager::walk)
                    .filter(Files::isRegularFile)
                    .sorted()
                    .toList();
        }
        for (Path file : files) {
            String relative = assets.relativize(file).toString().replace(File.separatorChar, '/');
            add(relative, filter, new Resource(() -> Files.newInputStream(file)), resources);
        }
    }

    private static void listZip(Path root, String path, Predicate<ResourceLocation> filter,
            Map<ResourceLocation, Resource> resources) throws IOException {
        try (ZipFile zip = new ZipFile(root.toFile())) {
            List<String> names = new ArrayList<>();
            for (ZipEntry entry : Collections.list(zip.entries())) {
                String name = entry.getName();
                if (!entry.isDirectory() && name.startsWith(ASSETS)) {
                    names.add(name);
                }
            }
            Collections.sort(names);
            for (String name : names) {
                String relative = name.substring(ASSETS.length());
                int slash = relative.indexOf('/');
                if (slash > 0 && relative.startsWith(path + "/", slash + 1)) {
                    add(relative, filter, new Resource(() -> readZipEntry(root, name)), resources);
                }
            }
        }
    }

    // relative is "<namespace>/<path>", e.g. "nekomusume/ambient_speech_rules/danger.json".
    private static void add(String relative, Predicate<ResourceLocation> filter, Resource resource,
            Map<ResourceLocation, Resource> resources) {
        int slash = relative.indexOf('/');
        String namespace = relative.substring(0, slash);
        String path = relative.substring(slash + 1);
        if (!ResourceLocation.isValidNamespace(namespace) || !ResourceLocation.isValidPath(path)) {
            LOGGER.warn("Invalid path in pack: {}:{}, ignoring", namespace, path);
            return;
        }
        ResourceLocation location = ResourceLocation.fromNamespaceAndPath(namespace, path);
        if (filter.test(location)) {
            // putIfAbsent keeps the file from the earliest classpath entry. Minecraft's resource
            // manager works the other way, letting a pack loaded later replace the same location
            // from packs below it.
            resources.putIfAbsent(location, resource);
        }
    }

    private static Stream<Path> walk(Path directory) {
        try {
            return Files.walk(directory);
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
    }

    // The entry is read whole so the jar is closed before the caller reads the stream.
    private static InputStream readZipEntry(Path jar, String name) throws IOException {
        try (ZipFile zip = new ZipFile(jar.toFile())) {
            ZipEntry entry = zip.getEntry(name);
            if (entry == null) {
                throw new IOException("Missing " + name + " in " + jar);
            }
            try (InputStream input = zip.getInputStream(entry)) {
                return new ByteArrayInputStream(input.readAllBytes());
            }
        }
    }
}
