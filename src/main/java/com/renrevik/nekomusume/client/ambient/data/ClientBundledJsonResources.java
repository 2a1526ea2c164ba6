/*
 * Finds every .json file under assets/nekomusume/<directory>/ that the class loader can reach and
 * returns the files as entries sorted by id, whose contents are read only when opened. list asks
 * the loader for all roots matching the prefix and sends each one, by URL protocol, either to a
 * directory walk or to a jar scan. If that yields nothing and the loader is a URLClassLoader, it
 * scans that loader's classpath URLs instead. Each entry holds an Opener that reopens its source
 * on demand, and the jar files and walk streams opened while listing are closed before list
 * returns.
 */
package com.renrevik.nekomusume.client.ambient.data;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.JarURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import net.minecraft.resources.ResourceLocation;

/**
 * Reads JSON resources from this mod's packaged assets.
 */
public final class ClientBundledJsonResources {
    private static final String ASSET_ROOT = "assets/nekomusume/";
    private static final String JSON_EXTENSION = ".json";

    private ClientBundledJsonResources() {
    }

    /**
     * Returns a new mutable list, which is empty when nothing matches. The same relative file
     * found under two roots yields two entries with equal ids, and because Collections.sort is
     * stable they keep their root order after sorting.
     */
    public static List<Entry> list(String directory) throws IOException {
        String normalizedDirectory = trimSlashes(directory);
        // Example: directory "/ambient/" trims to "ambient", giving prefix
        // "assets/nekomusume/ambient/"; the trailing slash stops a sibling such as "ambient2" from
        // passing the startsWith check in readJarFile.
        String prefix = ASSET_ROOT + normalizedDirectory + "/";
        ClassLoader contextLoader = Thread.currentThread().getContextClassLoader();
        // Falls back to this class's own loader only when the thread has no context loader.
        ClassLoader loader = contextLoader == null ? ClientBundledJsonResources.class.getClassLoader() : contextLoader;
        List<Entry> entries = new ArrayList<Entry>();
        Enumeration<URL> roots = loader.getResources(prefix);
        while (roots.hasMoreElements()) {
            readRoot(roots.nextElement(), prefix, normalizedDirectory, entries);
        }
        // The classpath scan runs only when the resource lookup produced no JSON at all, which
        // includes roots that exist but hold no .json files.
        if (entries.isEmpty()) {
            readClasspathRoots(loader, prefix, normalizedDirectory, entries);
        }
        // The final order is by the full id string (namespace:path), which overrides the per-root
        // path order applied in readFileRoot.
        Collections.sort(entries, new Comparator<Entry>() {
            @Override
            public int compare(Entry left, Entry right) {
                return left.id().toString().compareTo(right.id().toString());
            }
        });
        return entries;
    }

    private static void readRoot(URL root, String prefix, String directory, List<Entry> entries) throws IOException {
        // URLs with any other protocol are skipped without error.
        if ("file".equals(root.getProtocol())) {
            readFileRoot(root, directory, entries);
        } else if ("jar".equals(root.getProtocol())) {
            readJarRoot(root, prefix, directory, entries);
        }
    }

    private static void readFileRoot(URL root, String directory, List<Entry> entries) throws IOException {
        // Throws IOException through fileFromUrl when the URL cannot be turned into a local File.
        final Path rootPath = fileFromUrl(root).toPath();
        if (!Files.isDirectory(rootPath)) {
            return;
        }
        List<Path> files = new ArrayList<Path>();
        // Files.walk holds directory handles open, so the stream is closed in finally even if a
        // filter throws.
        Stream<Path> stream = Files.walk(rootPath);
        try {
            stream
                    .filter(new java.util.function.Predicate<Path>() {
                        @Override
                        public boolean test(Path candidate) {
                            return Files.isRegularFile(candidate);
                        }
                    })
                    .filter(new java.util.function.Predicate<Path>() {
                        @Override
                        public boolean test(Path path) {
                            return path.getFileName().toString().endsWith(JSON_EXTENSION);
                        }
                    })
                    .forEach(files::add);
        } finally {
            stream.close();
        }
        Collections.sort(files, new Comparator<Path>() {
            @Override
            public int compare(Path left, Path right) {
                return rootPath.relativize(left).toString().compareTo(rootPath.relativize(right).toString());
            }
        });
        for (Path file : files) {
            // Windows separators are turned into slashes so ids and asset paths match jar-style
            // names; e.g. "foo\bar.json" gives id foo:bar and asset path "ambient/foo/bar.json".
            String relative = rootPath.relativize(file).toString().replace('\\', '/');
            entries.add(new Entry(idFromRelative(relative), directory + "/" + relative, new FileOpener(file)));
        }
    }

    private static void readJarRoot(URL root, String prefix, String directory, List<Entry> entries) throws IOException {
        JarURLConnection connection = (JarURLConnection) root.openConnection();
        // With caching off, getJarFile gives this connection its own JarFile, so closing it below
        // does not close one shared with other URL users.
        connection.setUseCaches(false);
        JarFile jarFile = connection.getJarFile();
        try {
            // Openers built here keep only the URL and the entry name; the jar is opened again
            // each time an entry is opened.
            readJarFile(jarFile, prefix, directory, new JarUrlOpenerFactory(root), entries);
        } finally {
            jarFile.close();
        }
    }

    private static void readClasspathRoots(ClassLoader loader, String prefix, String directory, List<Entry> entries)
            throws IOException {
        // Only a URLClassLoader exposes its classpath URLs; with any other loader the fallback
        // adds nothing.
        if (!(loader instanceof URLClassLoader)) {
            return;
        }
        URL[] urls = ((URLClassLoader) loader).getURLs();
        for (URL url : urls) {
            readClasspathRoot(url, prefix, directory, entries);
        }
    }

    private static void readClasspathRoot(URL classpathRoot, String prefix, String directory, List<Entry> entries)
            throws IOException {
        if (!"file".equals(classpathRoot.getProtocol())) {
            return;
        }
        File file = fileFromUrl(classpathRoot);
        if (file.isDirectory()) {
            // For a classpath directory, the asset prefix is resolved as a subdirectory and handed
            // to the same walk used for resource roots.
            File directoryRoot = new File(file, prefix);
            if (directoryRoot.isDirectory()) {
                readFileRoot(directoryRoot.toURI().toURL(), directory, entries);
            }
        } else if (file.isFile() && file.getName().endsWith(".jar")) {
            JarFile jarFile = new JarFile(file);
            try {
                readJarFile(jarFile, prefix, directory, new JarFileOpenerFactory(file), entries);
            } finally {
                jarFile.close();
            }
        }
    }

    private static void readJarFile(JarFile jarFile, String prefix, String directory,
            JarOpenerFactory openerFactory, List<Entry> entries) {
        Enumeration<JarEntry> jarEntries = jarFile.entries();
        while (jarEntries.hasMoreElements()) {
            JarEntry jarEntry = jarEntries.nextElement();
            String name = jarEntry.getName();
            // Directory entries, names outside the prefix and non-JSON names are skipped. Files in
            // nested folders under the prefix are kept, since only the start of the name is
            // checked.
            if (jarEntry.isDirectory() || !name.startsWith(prefix) || !name.endsWith(JSON_EXTENSION)) {
                continue;
            }
            // Example: "assets/nekomusume/ambient/foo/bar.json" minus the prefix leaves
            // "foo/bar.json", giving id foo:bar and asset path "ambient/foo/bar.json".
            String relative = name.substring(prefix.length());
            if (relative.isEmpty()) {
                continue;
            }
            entries.add(new Entry(idFromRelative(relative), directory + "/" + relative, openerFactory.opener(name)));
        }
    }

    private static File fileFromUrl(URL url) throws IOException {
        try {
            // File(URI) throws IllegalArgumentException for URIs that are not absolute
            // hierarchical file URIs. Both kinds of failure become IOException, so callers handle
            // a single type.
            URI uri = url.toURI();
            return new File(uri);
        } catch (URISyntaxException exception) {
            throw new IOException("Invalid resource URL " + url, exception);
        } catch (IllegalArgumentException exception) {
            throw new IOException("Resource URL is not a local file " + url, exception);
        }
    }

    private static byte[] readEntryBytes(JarFile jarFile, String entryName) throws IOException {
        // The entry is looked up by name again on every open, so a name that is no longer present
        // raises IOException instead of yielding null.
        JarEntry entry = jarFile.getJarEntry(entryName);
        if (entry == null) {
            throw new IOException("Missing bundled JSON resource " + entryName);
        }
        InputStream input = jarFile.getInputStream(entry);
        try {
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            // read returns -1 only at end of stream, so a zero-length read simply continues the
            // loop.
            while ((read = input.read(buffer)) >= 0) {
                output.write(buffer, 0, read);
            }
            // The whole entry is held in memory, so the stream does not depend on the jar staying
            // open.
            return output.toByteArray();
        } finally {
            input.close();
        }
    }

    /**
     * Drops a trailing ".json" and splits at the first slash into two arguments:
     * "foo/bar/baz.json" gives ("foo", "bar/baz"), while "baz.json" is passed whole as "baz". A
     * leading slash (slash == 0) is also passed whole, under the nekomusume namespace.
     */
    private static ResourceLocation idFromRelative(String relativePath) {
        // Separators are normalised again here because both jar names and filesystem paths reach
        // this method, and only a final ".json" suffix is stripped.
        String relative = relativePath.replace('\\', '/').replaceAll("\\.json$", "");
        int slash = relative.indexOf('/');
        if (slash > 0) {
            return ResourceLocation.fromNamespaceAndPath(relative.substring(0, slash), relative.substring(slash + 1));
        }
        return ResourceLocation.fromNamespaceAndPath("nekomusume", relative);
    }

    private static String trimSlashes(String value) {
        // Null becomes the empty string. Whitespace is trimmed and backslashes are converted
        // before slashes are stripped, so " \ambient\ " becomes "ambient".
        String normalized = value == null ? "" : value.trim().replace('\\', '/');
        while (normalized.startsWith("/")) {
            normalized = normalized.substring(1);
        }
        while (normalized.endsWith("/")) {
            normalized = normalized.substring(0, normalized.length() - 1);
        }
        return normalized;
    }

    /**
     * One discovered JSON file: its resource id, its path relative to assets/nekomusume/, and the
     * means to read it.
     */
    public static final class Entry {
        private final ResourceLocation id;
        private final String assetPath;
        private final Opener opener;

        private Entry(ResourceLocation id, String assetPath, Opener opener) {
            this.id = id;
            this.assetPath = assetPath;
            this.opener = opener;
        }

        public ResourceLocation id() {
            return id;
        }

        public String assetPath() {
            return assetPath;
        }

        /**
         * Each call opens a new stream through the stored Opener; the caller owns the stream and
         * must close it.
         */
        public InputStream open() throws IOException {
            return opener.open();
        }
    }

    /**
     * Deferred source of an entry's bytes; every implementation here opens its source afresh on
     * each call.
     */
    public interface Opener {
        InputStream open() throws IOException;
    }

    /**
     * Lets readJarFile build openers without knowing whether the jar came from a jar: URL or from
     * a local file.
     */
    private interface JarOpenerFactory {
        Opener opener(String entryName);
    }

    private static final class FileOpener implements Opener {
        private final Path file;

        private FileOpener(Path file) {
            this.file = file;
        }

        @Override
        public InputStream open() throws IOException {
            // Reads straight from disk, so the stream reflects the file as it is at open time
            // rather than at listing time.
            return Files.newInputStream(file);
        }
    }

    private static final class JarUrlOpenerFactory implements JarOpenerFactory {
        private final URL root;

        private JarUrlOpenerFactory(URL root) {
            this.root = root;
        }

        @Override
        public Opener opener(String entryName) {
            return new JarUrlOpener(root, entryName);
        }
    }

    private static final class JarFileOpenerFactory implements JarOpenerFactory {
        private final File jar;

        private JarFileOpenerFactory(File jar) {
            this.jar = jar;
        }

        @Override
        public Opener opener(String entryName) {
            return new JarFileOpener(jar, entryName);
        }
    }

    private static final class JarUrlOpener implements Opener {
        private final URL root;
        private final String entryName;

        private JarUrlOpener(URL root, String entryName) {
            this.root = root;
            this.entryName = entryName;
        }

        @Override
        public InputStream open() throws IOException {
            // Opening through the URL with caching off gives a private JarFile that is closed
            // before returning. The bytes are copied out first, so the returned stream stays
            // readable after the close.
            JarURLConnection connection = (JarURLConnection) root.openConnection();
            connection.setUseCaches(false);
            JarFile jarFile = connection.getJarFile();
            try {
                return new ByteArrayInputStream(readEntryBytes(jarFile, entryName));
            } finally {
                jarFile.close();
            }
        }
    }

    private static final class JarFileOpener implements Opener {
        private final File jar;
        private final String entryName;

        private JarFileOpener(File jar, String entryName) {
            this.jar = jar;
            this.entryName = entryName;
        }

        @Override
        public InputStream open() throws IOException {
            // Opens the jar by path on each call and buffers the entry, so closing the jar in
            // finally does not cut off the returned stream.
            JarFile jarFile = new JarFile(jar);
            try {
                return new ByteArrayInputStream(readEntryBytes(jarFile, entryName));
            } finally {
                jarFile.close();
            }
        }
    }
}
