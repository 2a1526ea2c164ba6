/*
 * Starts a new JVM on the current classpath that runs net.minecraft.client.main.Main against the
 * given game directory, writes a console script to its stdin, and returns everything it printed.
 * Tests drive a whole client start through it and then assert on the returned text.
 */
package com.renrevik.nekomusume;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** Runs the stand-in client launcher in its own JVM, as the README start does, feeding console lines. */
public final class LauncherRun {
    private LauncherRun() {
    }

    public static String run(Path gameDir, String input, String... extraArgs) throws IOException, InterruptedException {
        List<String> command = new ArrayList<>(List.of(
                Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"),
                "net.minecraft.client.main.Main", "--gameDir", gameDir.toString()));
        // Extra arguments go after --gameDir, so callers can add more launcher options.
        command.addAll(List.of(extraArgs));
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        // A final quit line is appended to the caller's script, and stdin is then closed, so the
        // client always gets a last command.
        process.getOutputStream().write((input + "\nquit\n").getBytes(StandardCharsets.UTF_8));
        process.getOutputStream().close();
        // Reading to end of stream blocks until the child closes its output. Stderr was merged
        // into stdout, so log and error lines arrive together, in order.
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // If the process has not exited within 60 seconds it is killed, and the output already
        // read is still returned.
        if (!process.waitFor(60, TimeUnit.SECONDS)) {
            process.destroyForcibly();
        }
        return output;
    }
}
