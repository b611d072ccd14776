/*
 * Opens an MP4 or MOV file's H.264 track, finds the SRT files named after it, and starts a worker
 * that decodes frames from a start time, scales each to the linked screens' height and queues it
 * as a JPEG. The server thread calls tick with the played time to send subtitle data to new
 * viewers and to release frames due within 250 ms. The bounded queue makes the worker wait until
 * tick drains it. close stops the worker and blanks the screens, and soundtrack separately turns
 * the file's first AAC track into PCM.
 */
package com.callaza.soundstage.audio.video;

import com.callaza.soundstage.audio.TrackScheduler;
import com.callaza.soundstage.network.SubtitleOptionsS2CPacket;
import com.callaza.soundstage.network.SubtitlePacket;
import com.callaza.soundstage.network.VideoPacket;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import javax.imageio.ImageIO;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

import org.jcodec.api.FrameGrab;
import org.jcodec.api.PictureWithMetadata;
import org.jcodec.codecs.aac.AACDecoder;
import org.jcodec.common.DemuxerTrack;
import org.jcodec.common.io.FileChannelWrapper;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.model.AudioBuffer;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Packet;
import org.jcodec.common.model.Picture;
import org.jcodec.containers.mp4.demuxer.MP4Demuxer;
import org.jcodec.scale.ColorUtil;
import org.slf4j.LoggerFactory;

/** A playing H.264 video sent as JPEGs, with its SRT subtitles. */
public final class VideoRelay {
    /**
     * SRT timing line with a comma or dot before the milliseconds; groups 1 to 4 are the start and
     * 5 to 8 the end.
     */
    private static final Pattern CUE_TIME = Pattern.compile(
            "(\\d+):(\\d\\d):(\\d\\d)[,.](\\d{3})\\s*-->\\s*(\\d+):(\\d\\d):(\\d\\d)[,.](\\d{3})");

    private record Ready(long pts, byte[] jpeg) {}

    private final ServerLevel level;
    private final BlockPos pos;
    private final int width, height;
    private final List<Path> tracks;
    /**
     * Holds at most eight frames; put blocks the decoder while tick has not drained them.
     */
    private final BlockingQueue<Ready> ready = new ArrayBlockingQueue<>(8);
    /**
     * Written by the server thread and read by the worker when sizing the next frame.
     */
    private volatile int targetHeight;
    private volatile boolean closed;
    private int chosen = -1;
    private List<SubtitlePacket.Cue> cues = List.of();
    private List<ServerPlayer> viewers = List.of();
    /**
     * Set when the subtitle choice changes, so the next tick sends options and cues to every
     * viewer instead of only new ones.
     */
    private boolean retell;

    public VideoRelay(ServerLevel level, BlockPos pos, Path file, long startMs) throws IOException {
        this.level = level;
        this.pos = pos;
        // Drops only the extension and keeps the dot: movie.mp4 gives movie., which matches
        // movie.srt and movie.en.srt. A name with no dot gives an empty base, so every .srt file
        // beside it matches.
        String base = file.getFileName().toString().replaceFirst("[^.]*$", "");
        try (Stream<Path> beside = Files.list(file.getParent())) {
            tracks = beside.filter(f -> f.getFileName().toString().startsWith(base)
                    && f.getFileName().toString().toLowerCase(Locale.ROOT).endsWith(".srt")).sorted().toList();
        }
        FileChannelWrapper channel = NIOUtils.readableChannel(file.toFile());
        FrameGrab grab = open(channel);
        width = grab.getMediaInfo().getDim().getWidth();
        height = grab.getMediaInfo().getDim().getHeight();
        // Starts with the first subtitle file, if there is one.
        chooseSubtitles(0);
        targetHeight = targetHeight(ScreenDisplays.linked(level, pos));
        TrackScheduler.WORKERS.execute(() -> decode(grab, channel, startMs));
    }

    /**
     * Closes the channel on failure, so callers only have to handle the IOException.
     */
    private static FrameGrab open(FileChannelWrapper channel) throws IOException {
        try {
            return FrameGrab.createFrameGrab(channel);
        } catch (Exception e) {
            channel.close();
            throw new IOException("not an H.264 video", e);
        }
    }

    public static boolean isVideo(Path file) {
        return file.getFileName().toString().toLowerCase(Locale.ROOT).matches(".*\\.(mp4|m4v|mov)");
    }

    /** The file's first audio track as 16-bit PCM at its own rate, else silence of the video's length. */
    public static AudioInputStream soundtrack(Path file) throws IOException {
        FileChannelWrapper channel = NIOUtils.readableChannel(file.toFile());
        double seconds = open(channel).getVideoTrack().getMeta().getTotalDuration();
        List<DemuxerTrack> audio = MP4Demuxer.createMP4Demuxer(channel).getAudioTracks();
        // With no audio track the stream reads zeros for the video's length at 48 kHz stereo
        // 16-bit: 2.5 s gives 120000 frames.
        if (audio.isEmpty()) {
            channel.close();
            return new AudioInputStream(new InputStream() {
                @Override
                public int read() { return 0; }
            }, TrackScheduler.PCM, Math.round(seconds * TrackScheduler.SAMPLE_RATE));
        }
        DemuxerTrack track = audio.get(0);
        AACDecoder aac;
        AudioBuffer first;
        try {
            // The first frame is decoded up front to learn the stream's sample rate and channel
            // count.
            aac = new AACDecoder(track.getMeta().getCodecPrivate());
            first = aac.decodeFrame(track.nextFrame().getData(), null);
        } catch (Exception e) {
            channel.close();
            throw new IOException("not an AAC soundtrack", e);
        }
        return new AudioInputStream(new InputStream() {
            private ByteBuffer pcm = first.getData();

            @Override
            public int read() throws IOException {
                // Decodes packets until one yields bytes, returning -1 once the track runs out.
                for (Packet packet; !pcm.hasRemaining(); pcm = aac.decodeFrame(packet.getData(), null).getData()) {
                    if ((packet = track.nextFrame()) == null) return -1;
                }
                return pcm.get() & 0xFF;
            }

            @Override
            public void close() throws IOException { channel.close(); }
        }, new AudioFormat(first.getFormat().getSampleRate(), 16, first.getFormat().getChannels(), true, false), AudioSystem.NOT_SPECIFIED);
    }

    public int width() { return width; }

    public int height() { return height; }

    /**
     * Players who weren't viewers last tick get the subtitle options and cues. Frames with a pts
     * below playedMs + 250 are then sent along with playedMs, so at 9800 ms every frame before
     * 10050 ms goes out.
     */
    public void tick(long playedMs) {
        Map<BlockPos, Integer> screens = ScreenDisplays.linked(level, pos);
        targetHeight = targetHeight(screens);
        List<ServerPlayer> now = ScreenDisplays.viewers(level, screens);
        ScreenDisplays.send(now, retell ? List.of() : viewers, new SubtitleOptionsS2CPacket(pos,
                tracks.stream().map(f -> f.getFileName().toString()).toList(), chosen), new SubtitlePacket(pos, cues));
        viewers = now;
        retell = false;
        while (ready.peek() != null && ready.peek().pts() < playedMs + 250) {
            Ready frame = ready.poll();
            ScreenDisplays.send(now, List.of(), new VideoPacket(pos, frame.pts(), playedMs, frame.jpeg()));
        }
    }

    /**
     * Returns false and changes nothing when the video has no subtitle files; an out-of-range
     * choice turns subtitles off, so 5 with two files gives -1.
     */
    public boolean chooseSubtitles(int choice) {
        if (tracks.isEmpty()) return false;
        chosen = choice >= 0 && choice < tracks.size() ? choice : -1;
        cues = chosen < 0 ? List.of() : cues(tracks.get(chosen));
        retell = true;
        return true;
    }

    /**
     * Clearing the queue frees a worker blocked on put, which then sees closed and stops. The
     * empty packets blank the last viewers' picture and subtitles.
     */
    public void close() {
        closed = true;
        ready.clear();
        ScreenDisplays.send(viewers, List.of(), new VideoPacket(pos, 0, 0, new byte[0]),
                new SubtitleOptionsS2CPacket(pos, List.of(), -1), new SubtitlePacket(pos, List.of()));
    }

    /**
     * Capped by the video's height, by 720, and by the tallest linked screen at 64 rows per cell:
     * screens of 2 and 4 cells give 256, and no screens gives 64.
     */
    private int targetHeight(Map<BlockPos, Integer> screens) {
        return Math.min(Math.min(height, 720), Math.max(1, screens.values().stream().max(Integer::compare).orElse(1)) * 64);
    }

    /**
     * The channel is closed when decoding ends, whether normally or by an error; errors after
     * close are not logged. Timestamps in seconds become milliseconds.
     */
    private void decode(FrameGrab grab, FileChannelWrapper channel, long startMs) {
        try (channel) {
            if (startMs > 0) grab.seekToSecondPrecise(startMs / 1000.0);
            for (PictureWithMetadata frame; !closed && (frame = grab.getNativeFrameWithMetadata()) != null; ) {
                ready.put(new Ready(Math.round(frame.getTimestamp() * 1000), jpeg(frame.getPicture(), targetHeight)));
            }
        } catch (Exception e) {
            if (!closed) LoggerFactory.getLogger("Soundstage").warn("Soundstage: the video at {} stopped: {}", pos, e.toString());
        }
    }

    /**
     * Nearest-neighbour scaling of the cropped picture to the given number of rows, keeping its
     * aspect: 1920x1080 at 256 rows gives 455 columns. The RGB plane interleaves three bytes per
     * pixel at the full picture width, and adding 128 turns each signed byte into 0..255.
     */
    private static byte[] jpeg(Picture picture, int rows) throws IOException {
        Picture rgb = Picture.create(picture.getWidth(), picture.getHeight(), ColorSpace.RGB);
        ColorUtil.getTransform(picture.getColor(), ColorSpace.RGB).transform(picture, rgb);
        byte[] data = rgb.getPlaneData(0);
        int w = picture.getCroppedWidth(), h = picture.getCroppedHeight(), cols = Math.max(1, Math.round((float) w * rows / h));
        BufferedImage image = new BufferedImage(cols, rows, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < rows; y++) {
            for (int x = 0; x < cols; x++) {
                int i = 3 * ((picture.getStartY() + y * h / rows) * picture.getWidth() + picture.getStartX() + x * w / cols);
                image.setRGB(x, y, (data[i] + 128) << 16 | (data[i + 1] + 128) << 8 | (data[i + 2] + 128));
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", out);
        return out.toByteArray();
    }

    private static List<SubtitlePacket.Cue> cues(Path file) {
        List<SubtitlePacket.Cue> cues = new ArrayList<>();
        try {
            // Blocks are split on blank lines after carriage returns are dropped; a block with no
            // timing line is skipped, and markup tags are stripped from the text.
            for (String block : Files.readString(file).replace("\r", "").split("\n\\s*\n")) {
                Matcher m = CUE_TIME.matcher(block);
                if (m.find()) cues.add(new SubtitlePacket.Cue(millis(m, 1), millis(m, 5), block.substring(m.end()).strip().replaceAll("<[^>]*>", "")));
            }
        } catch (IOException e) {
            // An unreadable file gives no cues at all.
            return List.of();
        }
        return cues;
    }

    /**
     * 01:02:03,456 gives ((1*60+2)*60+3)*1000+456 = 3723456.
     */
    private static long millis(Matcher m, int group) {
        return ((Long.parseLong(m.group(group)) * 60 + Integer.parseInt(m.group(group + 1))) * 60
                + Integer.parseInt(m.group(group + 2))) * 1000 + Integer.parseInt(m.group(group + 3));
    }
}
