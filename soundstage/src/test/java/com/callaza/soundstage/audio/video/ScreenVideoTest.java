/*
 * Video tests for a receiver feeding an L-shaped wall of five linked screens. They encode a short
 * clip with JCodec, add subtitle files and queue the clip through a control packet. They then poll
 * the client stores and the renderer with await. Each test gets a fresh host and wall from start.
 */
package com.callaza.soundstage.audio.video;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.callaza.soundstage.audio.PlaybackTest;
import com.callaza.soundstage.block.ReceiverBlockEntity;
import com.callaza.soundstage.block.ScreenBlockEntity;
import com.callaza.soundstage.client.video.ClientDisplayInfo;
import com.callaza.soundstage.client.video.ClientSubtitleOptions;
import com.callaza.soundstage.client.video.ClientSubtitles;
import com.callaza.soundstage.client.video.ClientVideoReceivers;
import com.callaza.soundstage.client.video.NowPlayingCards;
import com.callaza.soundstage.core.video.DisplayLayout;
import com.callaza.soundstage.network.SpeakerControlC2SPacket;
import com.callaza.soundstage.network.SubtitleChoiceC2SPacket;
import com.callaza.soundstage.registry.ModBlocks;

import dev.calbevel.armalib.platform.client.ClientNetwork;

import java.nio.file.Files;
import java.util.List;
import java.util.UUID;
import java.util.function.Supplier;

import net.fabricmc.loader.impl.launch.Host;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.BlockHitResult;

import org.jcodec.api.SequenceEncoder;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Video, subtitles and now-playing cards on screen walls, and the display screen. */
class ScreenVideoTest {
    static final BlockPos RX = BlockPos.ZERO;
    final Minecraft mc = Minecraft.getInstance();
    final ScreenBlockEntity[] cells = new ScreenBlockEntity[5];
    Host host;

    /** A receiver and an L of linked screens, three running west and two up the first. */
    @BeforeEach
    void start() {
        host = Host.start();
        var level = host.serverLevel();
        level.setBlock(RX, ModBlocks.RECEIVER_BLOCK.get().defaultBlockState(), 3);
        for (int i = 0; i < 5; i++) {
            // Cells 0 to 2 run west along y 0 at x 0, -1 and -2; cells 3 and 4 stack above cell 0
            // at y 1 and 2, all at z 5.
            BlockPos pos = new BlockPos(i < 3 ? -i : 0, Math.max(0, i - 2), 5);
            level.setBlock(pos, ModBlocks.SCREEN_BLOCK.get().defaultBlockState(), 3);
            cells[i] = (ScreenBlockEntity) level.getBlockEntity(pos);
            cells[i].setReceiverPos(RX);
        }
        host.tick(4);
    }

    /** Plays a 2 s, 64x32 clip with tracks en and fr, each naming itself for 0.5 s. */
    void playClip() throws Exception {
        var dir = PlaybackTest.media();
        // Ten frames a second over 20 frames gives the 2 s clip.
        var encoder = SequenceEncoder.createSequenceEncoder(dir.resolve("clip.mp4").toFile(), 10);
        var picture = Picture.create(64, 32, ColorSpace.RGB);
        for (int i = 0; i < 20; i++) encoder.encodeNativeFrame(picture);
        encoder.finish();
        // Each track shows its code in italic tags from 0 to 0.5 s; the tests expect the text
        // without the tags.
        for (String t : List.of("en", "fr")) Files.writeString(dir.resolve("clip." + t + ".srt"), "1\n00:00:00,000 --> 00:00:00,500\n<i>" + t + "</i>\n");
        play("media:clip.mp4");
    }

    /** Plays the clip; its first frame on the client. */
    ClientVideoReceivers.Frame video() throws Exception {
        playClip();
        return await(() -> ClientVideoReceivers.present(RX));
    }

    /** Uses a screen of the wall once the client knows the display, opening DisplayScreen. */
    void open() {
        await(() -> ClientDisplayInfo.get(RX));
        // cells[3] is the cell above the first, used from its north face.
        var pos = cells[3].getBlockPos();
        host.clientLevel().getBlockState(pos).useWithoutItem(host.clientLevel(), host.localPlayer(),
                new BlockHitResult(pos.getCenter(), Direction.NORTH, pos, false));
    }

    void play(String source) { ClientNetwork.sendToServer(new SpeakerControlC2SPacket(RX, SpeakerControlC2SPacket.Action.QUEUE, source, 0)); }

    <T> T await(Supplier<T> value) {
        // Polls for up to 2000 ticks and returns whatever the supplier gives then, which may still
        // be null.
        for (int i = 0; i < 2000 && value.get() == null; i++) host.tick();
        return value.get();
    }

    void click(String label) {
        // Throws NoSuchElementException if no drawn text equals the label; the click lands one
        // pixel inside the text's corner.
        var text = mc.extractGui().drawn().stream().filter(d -> label.equals(d.text())).findFirst().orElseThrow();
        mc.mouseHandler.click(text.x0() + 1, text.y0() + 1);
        host.tick();
    }

    List<Object> drawn(ClientVideoReceivers.Frame frame) {
        // Width, height, and the number of render submissions whose type names the frame's
        // texture, one per cell drawn.
        return List.of(frame.width(), frame.height(), mc.levelRenderer.collector().submissions().stream()
                .filter(s -> String.valueOf(s.type()).contains(frame.texture().toString())).count());
    }

    @Test
    void layoutFromAnyCellAndPicturesByAspect() {
        for (ScreenBlockEntity cell : cells) {
            var l = cell.getDisplayLayout();
            // Every cell gives the same 3 by 3 bounds and the same anchor at cells[0]; its column
            // is minus its x, so x = -2 is column 2; the L holds column 0 of row 2 but not column
            // 1.
            assertEquals(List.of(3, 3, -cell.getBlockPos().getX(), cells[0].getBlockPos(), true, false), List.of(l.widthCells(), l.heightCells(),
                    l.startCol(), ScreenBlockEntity.anchorPosition(cell.getBlockPos(), Direction.NORTH, l), l.contains(0, 2), l.contains(1, 2)));
        }
        // The same 2:1 picture yields different slices of cell (0, 0) under fit and under fill.
        assertEquals(List.of(new DisplayLayout.Slice(0, 0.25, 1, 0.75, 0, 0.5, 1 / 3.0, 1), new DisplayLayout.Slice(0, 0, 1, 1, 0.125, 0.5, 0.375, 1)),
                List.of(DisplayLayout.slice(DisplayLayout.fit(64, 32, 3, 2), 0, 0), DisplayLayout.slice(DisplayLayout.fill(64, 32, 3, 2), 0, 0)));
        // A 1:2 picture fitted to the 3 by 2 wall leaves cell (0, 1) without a slice.
        assertNull(DisplayLayout.slice(DisplayLayout.fit(32, 64, 3, 2), 0, 1));
    }

    @Test
    void fitModeSetsTheWallUnlessLocked() throws Exception {
        playClip();
        open();
        // Fill is accepted first; once another owner's lock is set, Fit is refused and all cells
        // stay FILL.
        click("Fill");
        var rx = (ReceiverBlockEntity) host.serverLevel().getBlockEntity(RX);
        rx.setOwnerUUID(UUID.randomUUID());
        rx.setLocked(true);
        click("Fit");
        assertTrue(List.of(cells).stream().allMatch(c -> c.getFitMode() == ScreenBlockEntity.FitMode.FILL));
    }

    @Test
    void wallShowsTheVideoMovingOn() throws Exception {
        var first = video();
        // A 64 by 32 frame is drawn once on each of the five cells.
        assertEquals(List.of(64, 32, 5L), drawn(first));
        host.tick(10);
        // Ten ticks later, the presented frame's timestamp has advanced.
        assertTrue(ClientVideoReceivers.present(RX).ptsMillis() > first.ptsMillis());
    }

    @Test
    void subtitlesOfTheChosenTrackShowOnTheAnchor() throws Exception {
        play(PlaybackTest.wav("song.wav", 1, 0.3));
        // Choosing a subtitle track while only audio plays is refused with a message.
        ClientNetwork.sendToServer(new SubtitleChoiceC2SPacket(RX, 0));
        host.tick();
        assertEquals("Nothing playing has subtitles to choose.", host.player().actionBar().getString());
        video();
        assertEquals(1, mc.levelRenderer.collector().submissions().stream().filter(s -> s.detail() instanceof SubmitNodeCollector.Text).count());
        // The cue ends at 500 ms exclusive: it is active at 499 and gone at 500.
        assertEquals("en", ClientSubtitles.activeText(RX, 499));
        assertNull(ClientSubtitles.activeText(RX, 500));
        open();
        // Choosing the fr file on the display screen switches the track.
        click("clip.fr.srt");
        assertEquals("fr", ClientSubtitles.activeText(RX, 0));
    }

    @Test
    void wallWithoutPictureShowsTheNowPlayingCard() throws Exception {
        play(PlaybackTest.wav("song.wav", 1, 0.3));
        // With no picture, a 192 by 192 card for the 3 by 3 wall is drawn on all five cells.
        assertEquals(List.of(192, 192, 5L), drawn(await(() -> NowPlayingCards.frame(RX, 3, 3))));
    }

    @Test
    void displayScreenShowsTheDisplayAndUnlinks() throws Exception {
        playClip();
        open();
        // The display screen lists the source, the video size and the subtitle entries.
        assertTrue(mc.extractGui().texts().containsAll(List.of("clip.mp4", "Video, 64 × 32", "Off", "clip.en.srt")));
        click("Unlink");
        // Unlinking from the screen clears every cell.
        assertTrue(List.of(cells).stream().allMatch(c -> c.getReceiverPos() == null));
    }

    @Test
    void leavingClearsTheClientStores() throws Exception {
        video();
        // Disconnecting must empty all four client stores for RX.
        mc.disconnect();
        assertTrue(ClientVideoReceivers.present(RX) == null && ClientDisplayInfo.get(RX) == null && ClientSubtitleOptions.get(RX) == null
                && ClientSubtitles.activeText(RX, 0) == null);
    }
}
