/*
 * Checks what the mod's renderers draw by reading the render device's recorded draws, vertex
 * buffers and uniforms and the level renderer's submissions, not pixels. Each test starts a new
 * host with the player near the origin and reruns every client resource reloader. Afterwards it
 * resets the preview overrides, the Iris flags and suspension feedback, since those are static.
 * Helpers turn recorded draws into texture labels, transform floats and decoded quad vertices, so
 * tests can count vertices of one colour or compare a needle's angle with the audio level. Scenes
 * come from placing blocks on the server and ticking: a receiver playing a tone to a linked
 * speaker, or a screen fed a video frame and a caption.
 */
package com.callaza.soundstage.client.render;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.buffers.GpuBuffer;
import com.mojang.blaze3d.opengl.GlBuffer;
import com.mojang.blaze3d.systems.RenderPass;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexFormatElement;
import com.callaza.soundstage.audio.PlaybackTest;
import com.callaza.soundstage.block.ReceiverBlockEntity;
import com.callaza.soundstage.block.ScreenBlockEntity;
import com.callaza.soundstage.block.speaker.SpeakerBlockEntity;
import com.callaza.soundstage.block.speaker.SpeakerFinish;
import com.callaza.soundstage.client.audio.AudioDecoder;
import com.callaza.soundstage.client.audio.ClientAudioReceiver;
import com.callaza.soundstage.client.video.ClientSubtitles;
import com.callaza.soundstage.client.video.ClientVideoReceivers;
import com.callaza.soundstage.config.SoundstageAppearance;
import com.callaza.soundstage.network.SpeakerControlC2SPacket;
import com.callaza.soundstage.network.SubtitlePacket;
import com.callaza.soundstage.network.VideoPacket;
import com.callaza.soundstage.registry.ModBlocks;
import com.callaza.soundstage.registry.ModComponents;

import dev.calbevel.armalib.platform.client.ClientNetwork;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Supplier;

import javax.imageio.ImageIO;

import net.fabricmc.fabric.api.resource.v1.ResourceLoader;
import net.fabricmc.loader.impl.launch.Host;
import net.irisshaders.iris.api.v0.IrisApi;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.special.SpecialModelRenderers;
import net.minecraft.core.BlockPos;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** What the renderers draw, read from the stand-in device's recorded draws and submissions. */
class RenderTest {
    /**
     * RX, SPK and SCREEN lie a few blocks from the player's start at 0.5, 64, 0.5, so their
     * renderers stay in range until a test moves the player away.
     */
    static final BlockPos RX = new BlockPos(-2, 64, 4), SPK = new BlockPos(1, 64, 4), SCREEN = new BlockPos(0, 64, 5);
    /**
     * CASING is a texture label the speaker and item tests expect among the draws; MESHES is the
     * pass the LED backlight must be drawn in.
     */
    static final String CASING = "minecraft:textures/block/stripped_dark_oak_wood.png", MESHES = "ArmaLib retained mesh batch";
    Host host;

    /**
     * One decoded vertex: position, colour packed as 0xRRGGBB without alpha, and texture
     * coordinates.
     */
    record V(float x, float y, float z, int rgb, float u, float v) {}

    @BeforeEach
    void start() {
        host = Host.start();
        host.localPlayer().setPos(0.5, 64, 0.5);
        host.player().setPos(0.5, 64, 0.5);
        reload();
    }

    @AfterEach
    void reset() {
        // These statics outlive the host, so leaving a shader pack or a forced excursion on would
        // change the next test's draws.
        RenderPreview.speakerExcursion = RenderPreview.partyLevel = null;
        IrisApi.shaderPackInUse = IrisApi.renderingShadowPass = false;
        StaticMesh.setSuspensionFeedback(true);
    }

    /**
     * Runs every registered client reloader against the classpath, as a resource reload would; the
     * baking test relies on this freeing static meshes.
     */
    static void reload() { ResourceLoader.get(PackType.CLIENT_RESOURCES).reloaders().forEach(r -> r.reload(ResourceManager.CLASSPATH)); }

    @SuppressWarnings("unchecked")
    <T> T place(BlockPos pos, Supplier<Block> block) {
        // Flag 3 sends the block to clients, and the tick lets the client catch up before the
        // server's block entity is returned.
        host.serverLevel().setBlock(pos, block.get().defaultBlockState(), 3);
        host.tick();
        return (T) host.serverLevel().getBlockEntity(pos);
    }

    /** A receiver playing a tone to a linked speaker; the client's receiver. */
    ClientAudioReceiver play() throws Exception {
        // The link is set on both ends and the update sent with flag 2 so the client sees it; the
        // queued wav then gets 8 ticks to reach the client decoder.
        this.<ReceiverBlockEntity>place(RX, ModBlocks.RECEIVER_BLOCK).addSpeaker(SPK);
        SpeakerBlockEntity speaker = place(SPK, ModBlocks.SPEAKER_BLOCK);
        speaker.setReceiverPos(RX);
        host.serverLevel().sendBlockUpdated(SPK, speaker.getBlockState(), speaker.getBlockState(), 2);
        ClientNetwork.sendToServer(new SpeakerControlC2SPacket(RX, SpeakerControlC2SPacket.Action.QUEUE, PlaybackTest.wav("render-tone.wav", 1, 0.4), 0));
        host.tick(8);
        return AudioDecoder.getReceiver(RX);
    }

    /** Draws a frame; the audio position it was drawn at. */
    double hear(ClientAudioReceiver receiver) {
        // Read before the tick, so the value is the audio position of the frame that the tick
        // draws.
        double audible = receiver.audibleSequenceThisFrame();
        host.tick();
        return audible;
    }

    static List<RenderPass.Draw> draws() { return RenderSystem.getDevice().draws(); }

    static String texture(RenderPass.Draw draw) {
        // A draw without a Sampler0 texture maps to an empty label, so textures() keeps one entry
        // per draw.
        var view = draw.textures().get("Sampler0");
        return view == null ? "" : view.texture().label;
    }

    static List<String> textures() { return draws().stream().map(RenderTest::texture).toList(); }

    /** A float of a draw's transform uniform at byte {@code at} (64 colour, 88 travel). */
    static float transform(RenderPass.Draw draw, int at) {
        // Adding the slice's offset reads the float from this draw's own transform block within
        // the shared buffer.
        var slice = draw.uniforms().get("DynamicTransforms");
        return ((GlBuffer) slice.buffer()).data().getFloat((int) slice.offset() + at);
    }

    static List<V> vertices() {
        List<V> out = new ArrayList<>();
        for (RenderPass.Draw d : draws()) {
            var format = d.pipeline().getVertexFormat();
            // Without UV0 the offset clamps to 0, so u and v then repeat x and y; a format without
            // COLOR fails the loop test and is skipped.
            int colour = format.getOffset(VertexFormatElement.COLOR), uv = Math.max(0, format.getOffset(VertexFormatElement.UV0)), size = format.getVertexSize();
            ByteBuffer b = ((GlBuffer) d.vertexBuffer()).data();
            // Only quads are read: six indices per quad and four vertices, so 12 indices give 2
            // quads and 8 vertices from baseVertex on.
            for (int v = d.baseVertex(); colour >= 0 && v < d.baseVertex() + d.indexCount() / 6 * 4; v++) {
                int at = v * size, c = at + colour;
                // Position floats sit at bytes 0, 4 and 8; the first three colour bytes are packed
                // into 0xRRGGBB and alpha is ignored.
                out.add(new V(b.getFloat(at), b.getFloat(at + 4), b.getFloat(at + 8), (b.get(c) & 255) << 16 | (b.get(c + 1) & 255) << 8 | b.get(c + 2) & 255, b.getFloat(at + uv), b.getFloat(at + uv + 4)));
            }
        }
        return out;
    }

    static List<V> coloured(int rgb) { return vertices().stream().filter(v -> v.rgb() == rgb).toList(); }

    /**
     * The travel float at byte 88 of each draw made with the spider pipeline.
     */
    static List<Float> spiderTravels() { return draws().stream().filter(d -> d.pipeline() == SoundstageRenderTypes.SPIDER_PIPELINE).map(d -> transform(d, 88)).toList(); }

    @Test
    void speakersDrawWithConesFollowingTheAudioInRange() throws Exception {
        // The four extra speaker kinds go at x = 3 to 6 beside the linked speaker, so all of them
        // are drawn in the same frames.
        int x = 3;
        for (var block : List.of(ModBlocks.SATELLITE_SPEAKER_BLOCK, ModBlocks.CENTER_SPEAKER_BLOCK, ModBlocks.SUBWOOFER_BLOCK, ModBlocks.PARTY_BOX_BLOCK)) place(new BlockPos(x++, 64, 4), block);
        RenderPreview.partyLevel = 0.5f;
        ClientAudioReceiver receiver = play();
        // The expected travel clamps the gained excursion to [-1, 1], negates it and scales it by
        // 0.05 × 9.5 / 16; for example, heard = 0.5 gives -0.5 × 0.05 × 0.59375 ≈ -0.0148.
        float heard = receiver.streams.get(SPK).sampleExcursion(hear(receiver)) * SoundstageAppearance.driverExcursionGain();
        assertTrue(heard != 0 && spiderTravels().contains(-Math.max(-1, Math.min(1, heard)) * 0.05f * 9.5f / 16f));
        assertTrue(textures().containsAll(List.of(CASING, "minecraft:textures/block/gray_wool.png", "minecraft:textures/block/black_wool.png")));
        // Vertex counts of two colours must come out at exactly 12 and 4.
        assertEquals(List.of(12, 4), List.of(coloured(0x3CE65A).size(), coloured(0xFF4A3A).size()));
        // At z = 40 the player is out of range, and every cone must be drawn with zero travel.
        host.localPlayer().setPos(0.5, 64, 40);
        host.tick();
        assertTrue(spiderTravels().stream().allMatch(t -> t == 0f));
    }

    @Test
    void receiverNeedlesKeysKnobAndTubes() throws Exception {
        ClientAudioReceiver receiver = play();
        var rx = (ReceiverBlockEntity) host.serverLevel().getBlockEntity(RX);
        rx.setLoopMode(1);
        rx.setShuffle(true);
        rx.setLocked(true);
        host.tick(2);
        double audible = hear(receiver);
        // Needle vertices come four per meter, left meter first; the lit vertices below z = -0.49
        // form the stripe and are counted apart from the rest.
        List<V> needles = coloured(0x2C2924), lit = coloured(0x6CFF7A), stripe = lit.stream().filter(v -> v.z() < -0.49f).toList();
        float[] levels = {receiver.sampleLeftLevel(audible), receiver.sampleRightLevel(audible)};
        for (int m = 0; m < 2; m++) {
            V a = needles.get(4 * m), b = needles.get(4 * m + 1), c = needles.get(4 * m + 2), d = needles.get(4 * m + 3);
            // The needle's angle comes from the vector between its two vertex pairs; the test maps
            // -140° to level 0 and -40° to level 1, so a level of 0.5 is -90°, and levels above 1
            // are capped.
            assertEquals(Math.min(1, levels[m]), (Math.toDegrees(Math.atan2(a.y() + b.y() - c.y() - d.y(), a.x() + b.x() - c.x() - d.x())) + 140) / 100, 1e-3);
        }
        // With the tone playing, the left level must exceed 0.1 and some vertices of colour
        // 0xFFB347 must be drawn.
        assertTrue(levels[0] > 0.1 && !coloured(0xFFB347).isEmpty());
        var white = AtlasSprites.whiteSprite();
        // Every needle vertex samples the centre of the white sprite, so needles are drawn
        // flat-coloured.
        assertTrue(needles.stream().allMatch(v -> v.u() == white.getU(.5f) && v.v() == white.getV(.5f)));
        assertEquals(List.of(16, 4), List.of(lit.size() - stripe.size(), stripe.size()));
        RenderPass.Draw backlight = draws().stream().filter(d -> texture(d).equals("soundstage:textures/block/led.png")).findFirst().orElseThrow();
        // The LED backlight must be drawn in the retained mesh pass with a colour float at byte 64
        // above 0.2 × 1.6 + 0.1 = 0.42.
        assertTrue(backlight.pass().equals(MESHES) && transform(backlight, 64) > 0.2f * 1.6f + 0.1f);
    }

    static long meshes(List<GpuBuffer> old) {
        // Counts only static-mesh vertex buffers created after the snapshot, so buffers left from
        // earlier tests are ignored.
        return RenderSystem.getDevice().buffers().stream().filter(b -> !old.contains(b) && ((GlBuffer) b).label.equals("soundstage static mesh vertices")).count();
    }

    @Test
    void bakedOncePerKeyFreedOnEvictionAndReload() {
        // With StaticMesh(1), rendering keys a, a and b bakes twice and leaves one buffer: the
        // repeated key reuses its bake, and b replaces a.
        StaticMesh mesh = new StaticMesh(1);
        PoseStack pose = new PoseStack();
        GeometrySink live = GeometrySinks.submit(pose, new SubmitNodeCollector());
        BiConsumer<PoseStack, GeometrySink> box = (scratch, sink) -> sink.emit(AtlasSprites.CUTOUT,
                AtlasSprites.white((p, c) -> Mesh.emitBox(p, c, 0, 0, 0, 1, 1, 1, 0xFFFFFF, 0, 0)));
        List<GpuBuffer> old = RenderSystem.getDevice().buffers();
        long bakes = StaticMesh.bakes(), retired = StaticMesh.retirements();
        for (String key : List.of("a", "a", "b")) mesh.render(key, pose, live, box);
        assertEquals(List.of(bakes + 2, 1L), List.of(StaticMesh.bakes(), meshes(old)));
        // With a shader pack on, the evicted buffer is retired but kept until flushDeferred, so
        // two exist until the flush.
        IrisApi.shaderPackInUse = true;
        mesh.render("c", pose, live, box);
        mesh.render("d", pose, live, box);
        assertEquals(List.of(retired + 1, 2L), List.of(StaticMesh.retirements(), meshes(old)));
        StaticMesh.flushDeferred();
        assertEquals(1, meshes(old));
        // With suspension feedback off, renderDisplaced on the new keys e and f adds just one more
        // retirement in total.
        StaticMesh.setSuspensionFeedback(false);
        for (String key : List.of("e", "f")) mesh.renderDisplaced(key, 1f, pose, live, box, box);
        assertEquals(retired + 2, StaticMesh.retirements());
        // A reload frees every live mesh, so after baking g and reloading again no new buffer
        // remains.
        reload();
        mesh.render("g", pose, live, box);
        reload();
        assertEquals(0, meshes(old));
    }

    @Test
    void hostCompilesTheSpiderPipeline() {
        // The host's device must hold a valid compiled spider pipeline, and the mod must report
        // its shader ready.
        assertTrue(RenderSystem.getDevice().compiledPipelines().get(SoundstageRenderTypes.SPIDER_PIPELINE).isValid() && SoundstageRenderTypes.spiderShaderReady());
    }

    static boolean drawsFrom(String label) { return draws().stream().anyMatch(d -> ((GlBuffer) d.vertexBuffer()).label.equals("soundstage " + label + " suspension vertices")); }

    @Test
    void suspensionsDisplacedOrAtRest() {
        place(SPK, ModBlocks.SPEAKER_BLOCK);
        IrisApi.shaderPackInUse = true;
        RenderPreview.speakerExcursion = 1f;
        StaticMesh.requestSuspensionProbe();
        host.tick();
        // A forced excursion of 1 gives the full travel -0.05 × 9.5 / 16 = -0.0296875; the probe's
        // first three floats must be that travel twice, then 1.
        float travel = -0.05f * 9.5f / 16f;
        assertArrayEquals(new float[] {travel, travel, 1}, Arrays.copyOf(StaticMesh.suspensionProbe(), 3), 1e-6f);
        // While feedback is on, the displaced suspension buffer is drawn; with it off, the rest
        // buffer is drawn instead.
        assertTrue(drawsFrom("displaced") && !drawsFrom("rest"));
        StaticMesh.setSuspensionFeedback(false);
        host.tick();
        assertTrue(drawsFrom("rest") && !drawsFrom("displaced"));
    }

    /** A screen linked to a receiver, showing a frame and a caption. */
    void screen() throws Exception {
        place(RX, ModBlocks.RECEIVER_BLOCK);
        this.<ScreenBlockEntity>place(SCREEN, ModBlocks.SCREEN_BLOCK).setReceiverPos(RX);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // A new TYPE_INT_RGB image is all black, and its 32 × 16 pixels are encoded as JPEG for
        // the video packet.
        ImageIO.write(new BufferedImage(32, 16, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
        ClientVideoReceivers.handle(new VideoPacket(RX, 0, 1000, jpeg.toByteArray()));
        // One cue spanning 0 to 60_000 keeps the caption active for the whole test.
        ClientSubtitles.handle(new SubtitlePacket(RX, List.of(new SubtitlePacket.Cue(0, 60_000, "Hello there"))));
        host.tick();
    }

    @Test
    void screenCellParts() throws Exception {
        screen();
        // Two colour counts must come out at 28 and 20, a texture under soundstage:video/ must be
        // bound, and the caption must be submitted as text.
        assertEquals(List.of(28, 20), List.of(coloured(0).size(), coloured(0x1E1E1E).size()));
        assertTrue(textures().stream().anyMatch(t -> t.startsWith("soundstage:video/")));
        assertTrue(Minecraft.getInstance().levelRenderer.collector().submissions().stream().anyMatch(s -> s.detail() instanceof SubmitNodeCollector.Text));
    }

    @Test
    void shaderPackPathsRedrawScreensAndReplayMeshes() throws Exception {
        screen();
        place(SPK, ModBlocks.SPEAKER_BLOCK);
        IrisApi.shaderPackInUse = true;
        // The counters are read before the tick, so each path is checked by how much it grows in
        // one frame.
        long pictures = ScreenOverlay.draws(), captions = ScreenOverlay.captionDraws(), replays = StaticMesh.replays();
        host.tick();
        // With a shader pack on, the picture and the caption are each drawn once more, and a draw
        // uses the overlay pipeline.
        assertEquals(List.of(pictures + 1, captions + 1), List.of(ScreenOverlay.draws(), ScreenOverlay.captionDraws()));
        assertTrue(draws().stream().anyMatch(d -> d.pipeline() == SoundstageRenderTypes.OVERLAY_PIPELINE));
        // During the shadow pass static meshes are replayed, but the picture overlay is not drawn
        // again.
        IrisApi.renderingShadowPass = true;
        host.tick();
        assertTrue(StaticMesh.replays() > replays && ScreenOverlay.draws() == pictures + 1);
    }

    @Test
    void itemsDrawThroughTheSpecialModelInTheirFinish() {
        SubmitNodeCollector collector = new SubmitNodeCollector();
        // Records are cleared first so only the item draws below are checked.
        RenderSystem.getDevice().clearRecords();
        for (var block : List.of(ModBlocks.RECEIVER_BLOCK, ModBlocks.SPEAKER_BLOCK, ModBlocks.SCREEN_BLOCK))
            assertEquals(block != ModBlocks.SCREEN_BLOCK, SpecialModelRenderers.submit(new ItemStack(block.get()), new PoseStack(), collector, 0xF000F0, 0));
        ItemStack oak = new ItemStack(ModBlocks.SPEAKER_BLOCK.get());
        // A speaker item with an oak plank casing must draw oak planks alongside CASING, and the
        // receiver item must submit its block.
        oak.set(ModComponents.SPEAKER_FINISH.get(), SpeakerFinish.DEFAULT.withCasing(Blocks.OAK_PLANKS));
        SpecialModelRenderers.submit(oak, new PoseStack(), collector, 0xF000F0, 0);
        assertTrue(textures().containsAll(List.of(CASING, "minecraft:textures/block/oak_planks.png")) && collector.submissions().stream().anyMatch(s -> s.detail() instanceof SubmitNodeCollector.Block b && b.state().is(ModBlocks.RECEIVER_BLOCK.get())));
    }
}
