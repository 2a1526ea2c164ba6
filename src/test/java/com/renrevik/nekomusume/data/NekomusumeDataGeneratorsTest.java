/*
 * Runs the data generator through LauncherRun into a temp folder. It then compares each generated
 * language file, read as UTF-8 text, with the resource of the same path on the test classpath, so
 * the test fails whenever the generator and the committed file differ.
 */
package com.renrevik.nekomusume.data;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.renrevik.nekomusume.LauncherRun;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class NekomusumeDataGeneratorsTest {
    @TempDir
    Path output;

    @Test
    void dataRunWritesBothLanguageFilesAsCommitted() throws Exception {
        LauncherRun.run(output, "", "--data", "--output", output.toString());
        for (String locale : new String[] {"en_us", "zh_cn"}) {
            String path = "assets/nekomusume/lang/" + locale + ".json";
            try (InputStream committed = getClass().getClassLoader().getResourceAsStream(path)) {
                assertEquals(new String(committed.readAllBytes(), StandardCharsets.UTF_8), Files.readString(output.resolve(path)), path);
            }
        }
    }
}
