/*
 * Each helper creates the missing parent directories and then writes either a UTF-8 text file or a
 * zip of text entries. Loader tests can therefore lay out a data tree in a temp directory with one
 * call per file.
 */
package com.renrevik.nekomusume;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Writes data files for loader tests. */
public final class TestFiles {
    private TestFiles() {
    }

    /**
     * Returns the path that Files.writeString gives back, so callers can keep it for later
     * assertions; an existing file is replaced.
     */
    public static Path write(Path file, String text) throws IOException {
        Files.createDirectories(file.getParent());
        return Files.writeString(file, text);
    }

    /** Writes a zip from alternating entry names and contents. */
    public static Path zip(Path file, String... namesAndTexts) throws IOException {
        Files.createDirectories(file.getParent());
        // Closing the ZipOutputStream at the end of the try writes the archive's directory; until
        // then the file is not a readable zip.
        try (OutputStream out = Files.newOutputStream(file); ZipOutputStream zip = new ZipOutputStream(out)) {
            // Arguments come in pairs, index i being the entry name and i + 1 its text, so
            // ("a.json", "{}") gives one entry. An odd count throws ArrayIndexOutOfBoundsException
            // on the last name.
            for (int i = 0; i < namesAndTexts.length; i += 2) {
                zip.putNextEntry(new ZipEntry(namesAndTexts[i]));
                zip.write(namesAndTexts[i + 1].getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
        }
        return file;
    }
}
