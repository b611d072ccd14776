/*
 * Creates and removes a PulseAudio null sink by running pactl as a child process. applies checks
 * for Linux and an executable pactl. create lists the sinks and loads the module off the calling
 * thread, and it remembers the module index pactl printed. removeIfCreated unloads only a sink
 * whose index this class remembered.
 */
package com.callaza.soundstage.client.audio;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import org.jetbrains.annotations.Nullable;

/** The Linux virtual output: a PulseAudio null sink loaded with {@code pactl}. */
public final class LinuxShareOutput {
    public enum Result { CREATED, ALREADY_THERE, FAILED }

    private static final String SINK = "Soundstage";
    private static volatile @Nullable String createdModule;

    private LinuxShareOutput() {}

    /**
     * The system property can point at another pactl binary or path.
     */
    private static String pactl() { return System.getProperty("soundstage.pactl", "pactl"); }

    public static boolean applies() {
        String pactl = pactl();
        // A name that contains a separator is checked as a path; otherwise each PATH directory is
        // tried.
        Stream<File> candidates = pactl.contains(File.separator) ? Stream.of(new File(pactl))
                : Arrays.stream(System.getenv().getOrDefault("PATH", "").split(File.pathSeparator)).map(dir -> new File(dir, pactl));
        return System.getProperty("os.name", "").toLowerCase(Locale.ROOT).contains("linux") && candidates.anyMatch(File::canExecute);
    }

    public static String monitorName() { return "Monitor of " + SINK; }

    public static CompletableFuture<Result> create() {
        return CompletableFuture.supplyAsync(() -> {
            String sinks = run("list", "short", "sinks");
            if (sinks == null) return Result.FAILED;
            // Short sink listings are tab-separated, so surrounding the name with tabs matches the
            // name column and not a longer name that starts with it.
            if (sinks.contains("\t" + SINK + "\t")) return Result.ALREADY_THERE;
            String module = run("load-module", "module-null-sink", "sink_name=" + SINK, "sink_properties=device.description=" + SINK);
            if (module == null || module.isBlank()) return Result.FAILED;
            // load-module prints the new module's index, which unload-module needs later.
            createdModule = module.trim();
            return Result.CREATED;
        });
    }

    public static void removeIfCreated() {
        String module = createdModule;
        // Cleared before unloading, so a second call finds nothing to do.
        createdModule = null;
        if (module != null) run("unload-module", module);
    }

    private static @Nullable String run(String... args) {
        try {
            Process process = new ProcessBuilder(Stream.concat(Stream.of(pactl()), Arrays.stream(args)).toList())
                    .redirectError(ProcessBuilder.Redirect.DISCARD).start();
            // Stdout is read to the end before waiting and stderr is discarded. A nonzero exit, a
            // wait of more than ten seconds, an IO error or an interrupt all give null.
            String out = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            return process.waitFor(10, TimeUnit.SECONDS) && process.exitValue() == 0 ? out : null;
        } catch (IOException | InterruptedException e) {
            return null;
        }
    }
}
