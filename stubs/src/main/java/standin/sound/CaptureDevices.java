// Stand-in for the machine's capture devices (microphones).
package standin.sound;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Stream;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Control;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.TargetDataLine;
import javax.sound.sampled.spi.MixerProvider;

/** The capture devices, one per file of {@link #folder()}; registered in META-INF/services. */
public final class CaptureDevices extends MixerProvider {
    private static final AudioFormat FORMAT = new AudioFormat(48000, 16, 2, true, false);
    private static final Line.Info LINE = new DataLine.Info(TargetDataLine.class, FORMAT);
    private static final Map<String, Device> DEVICES = new ConcurrentHashMap<>();

    static {
        if (System.getProperty("standin.capture.dir") == null) {
            Runtime.getRuntime().addShutdownHook(new Thread(() -> {
                try (Stream<Path> files = Files.walk(folder())) {
                    files.sorted(Comparator.reverseOrder()).forEach(f -> f.toFile().delete());
                } catch (IOException e) {
                    // Nothing was plugged in.
                }
            }));
        }
    }

    /** The devices' folder: the {@code standin.capture.dir} property, else {@code /tmp/standin-capture-<pid>}, where the pactl stand-in looks too. */
    public static Path folder() {
        return Path.of(System.getProperty("standin.capture.dir",
                System.getProperty("java.io.tmpdir") + "/standin-capture-" + ProcessHandle.current().pid()));
    }

    /** Plugs in the device {@code name} if it is not, and hands it {@code pcm} (48 kHz stereo 16-bit LE) to capture. */
    public static void feed(String name, byte[] pcm) throws IOException {
        Files.createDirectories(folder());
        Files.write(folder().resolve(name), pcm, StandardOpenOption.CREATE, StandardOpenOption.APPEND);
    }

    /** Unplugs the device: its open line closes. */
    public static void unplug(String name) throws IOException {
        Files.deleteIfExists(folder().resolve(name));
    }

    @Override
    public Mixer.Info[] getMixerInfo() {
        List<String> names;
        try (Stream<Path> files = Files.list(folder())) {
            names = files.map(f -> f.getFileName().toString()).filter(n -> !n.startsWith(".")).sorted().toList();
        } catch (IOException e) {
            names = List.of();
        }
        DEVICES.keySet().retainAll(names);
        return names.stream().map(n -> DEVICES.computeIfAbsent(n, Device::new).info).toArray(Mixer.Info[]::new);
    }

    @Override
    public Mixer getMixer(Mixer.Info info) {
        return DEVICES.values().stream().filter(d -> d.info == info).findFirst()
                .orElseThrow(() -> new IllegalArgumentException("No such device: " + info));
    }

    /** A device and its one capture line. */
    private static final class Device implements Mixer, TargetDataLine {
        private final Path file;
        private final Mixer.Info info;
        private AudioFormat format = FORMAT;
        private long position;
        private boolean open;
        private boolean running;

        Device(String name) {
            file = folder().resolve(name);
            info = new Mixer.Info(name, "Stand-in", "Capture device", "1") {};
        }

        @Override public Mixer.Info getMixerInfo() { return info; }
        @Override public Line.Info[] getSourceLineInfo() { return new Line.Info[0]; }
        @Override public Line.Info[] getTargetLineInfo() { return new Line.Info[] {LINE}; }
        @Override public Line.Info[] getSourceLineInfo(Line.Info i) { return new Line.Info[0]; }
        @Override public Line.Info[] getTargetLineInfo(Line.Info i) { return isLineSupported(i) ? getTargetLineInfo() : new Line.Info[0]; }
        @Override public boolean isLineSupported(Line.Info i) { return i.getLineClass() == TargetDataLine.class; }
        @Override public int getMaxLines(Line.Info i) { return 1; }
        @Override public Line[] getSourceLines() { return new Line[0]; }
        @Override public Line[] getTargetLines() { return open ? new Line[] {this} : new Line[0]; }
        @Override public void synchronize(Line[] lines, boolean maintainSync) { throw new IllegalArgumentException("No sync"); }
        @Override public void unsynchronize(Line[] lines) {}
        @Override public boolean isSynchronizationSupported(Line[] lines, boolean maintainSync) { return false; }

        @Override
        public Line getLine(Line.Info i) {
            if (!isLineSupported(i)) throw new IllegalArgumentException("Only capture lines: " + i);
            return this;
        }

        @Override public Line.Info getLineInfo() { return LINE; }
        @Override public void open() { open(FORMAT); }
        @Override public void open(AudioFormat f, int bufferSize) { open(f); }

        @Override
        public synchronized void open(AudioFormat f) {
            // Accepts any format without a check, where a Java Sound line throws
            // IllegalArgumentException for an unsupported one. The file's bytes are never
            // converted.
            format = f;
            position = file.toFile().length();
            open = true;
        }

        @Override public synchronized void close() { open = running = false; }
        @Override public synchronized boolean isOpen() { return open; }
        @Override public Control[] getControls() { return new Control[0]; }
        @Override public boolean isControlSupported(Control.Type type) { return false; }
        @Override public Control getControl(Control.Type type) { throw new IllegalArgumentException("No controls"); }
        /**
         * Listeners are ignored, so no open, close, start or stop events reach them, unlike Java
         * Sound lines.
         */
        @Override public void addLineListener(LineListener listener) {}
        @Override public void removeLineListener(LineListener listener) {}
        /**
         * Returns at once, where a Java Sound drain waits until the buffered data is consumed.
         */
        @Override public void drain() {}
        @Override public synchronized void flush() { position = file.toFile().length(); }
        @Override public synchronized void start() { running = open; }
        @Override public synchronized void stop() { running = false; }
        @Override public synchronized boolean isRunning() { return running; }
        @Override public boolean isActive() { return isRunning(); }
        @Override public AudioFormat getFormat() { return format; }
        @Override public int getBufferSize() { return Integer.MAX_VALUE; }
        @Override public int getFramePosition() { return (int) getLongFramePosition(); }
        @Override public synchronized long getLongFramePosition() { return position / format.getFrameSize(); }
        @Override public long getMicrosecondPosition() { return (long) (getLongFramePosition() * 1e6 / format.getFrameRate()); }
        @Override public float getLevel() { return AudioSystem.NOT_SPECIFIED; }

        /** The bytes come in since the last read; an unplugged device closes its line. */
        @Override
        public synchronized int available() {
            if (open && !Files.exists(file)) close();
            return open ? (int) Math.min(Integer.MAX_VALUE, file.toFile().length() - position) : 0;
        }

        @Override
        public synchronized int read(byte[] b, int off, int len) {
            // Returns at once with what is buffered, possibly 0, where a Java Sound TargetDataLine
            // read blocks until len bytes arrive or the line stops. Here len also need not be a
            // whole number of frames.
            int n = Math.min(len, available());
            if (n <= 0) return 0;
            try (FileChannel channel = FileChannel.open(file)) {
                n = Math.max(0, channel.read(ByteBuffer.wrap(b, off, n), position));
            } catch (IOException e) {
                close();
                return 0;
            }
            position += n;
            return n;
        }
    }
}
