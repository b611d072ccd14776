/*
 * Integration tests that run ArmaLib's platform layer inside a Host. The Host exposes a server
 * player, a local client player and both levels, and advances with tick(). Callbacks record what
 * they observe into lists, and the tests compare exact sequences, so firing order is part of what
 * is asserted. SEEN is static and shared with the nested Probe and Unbaked types, so tests that
 * use it clear it first.
 */
package dev.calbevel.armalib.platform;

import com.mojang.blaze3d.opengl.GlBuffer;
import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.platform.Lighting;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.serialization.MapCodec;

import dev.calbevel.armalib.core.network.HandlerThread;
import dev.calbevel.armalib.platform.block.LoadAware;
import dev.calbevel.armalib.platform.block.SaveView;
import dev.calbevel.armalib.platform.client.ClientNetwork;
import dev.calbevel.armalib.platform.client.ClientRegistration;
import dev.calbevel.armalib.platform.client.event.ClientLifecycleEvents;
import dev.calbevel.armalib.platform.client.event.ClientPlayerEvents;
import dev.calbevel.armalib.platform.client.event.ClientTickEvents;
import dev.calbevel.armalib.platform.client.event.LevelRenderEvents;
import dev.calbevel.armalib.platform.client.render.RetainedMesh;
import dev.calbevel.armalib.platform.network.Network;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import net.fabricmc.fabric.impl.networking.LocalConnection;
import net.fabricmc.loader.impl.launch.Host;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.special.SpecialModelRenderer;
import net.minecraft.client.renderer.special.SpecialModelRenderers;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.TagValueInput;
import net.minecraft.world.level.storage.TagValueOutput;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** ArmaLib's platform layer as the host runs it. */
class PlatformTest {
    /**
     * Copy-on-write because network-thread handlers append to it while the test thread reads it.
     */
    static final List<Object> SEEN = new CopyOnWriteArrayList<>();
    /**
     * JUnit creates a new test instance per method by default, so each test gets its own host.
     */
    final Host host = Host.start();

    @Test
    void payloadsTravelBothWaysOnTheChosenThreads() {
        SEEN.clear();
        var up = new CustomPacketPayload.Type<Msg>(id("up"));
        var down = new CustomPacketPayload.Type<Msg>(id("down"));
        // The up handler runs inline on the network thread and records that thread's name. It then
        // queues a task that records the payload, the sending player and the name of the thread
        // that runs the task.
        Network.playToServer(up, ByteBufCodecs.STRING_UTF8.map(s -> new Msg(up, s), Msg::text), HandlerThread.NETWORK, (m, ctx) -> {
                    SEEN.add(Thread.currentThread().getName());
                    ctx.queue(() -> SEEN.addAll(List.of(m, ctx.player(), Thread.currentThread().getName())));
                });
        Network.playToClient(down, ByteBufCodecs.STRING_UTF8.map(s -> new Msg(down, s), Msg::text), HandlerThread.MAIN);
        // This must follow playToClient, because handle looks up the thread declared for down.
        ClientNetwork.handle(down, (m, ctx) -> {
            SEEN.add(Thread.currentThread().getName());
            ctx.queue(() -> SEEN.add(m));
        });
        var sent = new Msg(up, "hi");
        ClientNetwork.sendToServer(sent);
        Network.sendToPlayer(host.player(), new Msg(down, "yo"));
        // As the assertion shows, one tick is enough for both payloads and their queued tasks to
        // run.
        host.tick();
        String main = Thread.currentThread().getName();
        // The expected order starts with the server handler on the local connection thread. Its
        // queued task then adds the payload, the player and the main thread's name. Next comes the
        // client handler, which runs on main because of MAIN, and finally its queued payload.
        assertEquals(List.of(LocalConnection.THREAD_NAME, sent, host.player(), main, main, new Msg(down, "yo")), SEEN);
        assertTrue(Platform.isClient());
        // This type was declared in neither direction, so both send paths must reject it.
        var never = new Msg(new CustomPacketPayload.Type<>(id("never")), "x");
        assertThrows(IllegalArgumentException.class, () -> Network.sendToPlayer(host.player(), never));
        assertThrows(IllegalArgumentException.class, () -> ClientNetwork.sendToServer(never));
    }

    @Test
    void clientEventsFireFromTheHost() {
        var mc = Minecraft.getInstance();
        List<Object> seen = new ArrayList<>();
        ClientTickEvents.POST.register(client -> seen.add("tick"));
        LevelRenderEvents.AFTER_BLOCK_ENTITIES.register(ctx -> seen.add("entities"));
        LevelRenderEvents.AFTER_LEVEL.register(ctx -> seen.addAll(List.of(ctx.modelView(), ctx.projection())));
        ClientPlayerEvents.LEVEL_CHANGED.register((from, to) -> seen.addAll(List.of(from, to)));
        ClientPlayerEvents.LEAVE.register(seen::add);
        ClientLifecycleEvents.STOPPING.register(client -> seen.add("stopping"));
        host.localPlayer().snapTo(0, 64, 0, 90, 0);
        host.tick();
        // The expected model-view matrix is just the inverted camera rotation, with no
        // translation.
        var view = new Matrix4f().rotation(new Quaternionf(mc.gameRenderer.getMainCamera().rotation()).conjugate());
        assertEquals(List.of("tick", "entities", view), seen.subList(0, 3));
        // The projection is checked only by its vertical field of view, which must equal the fov
        // option in radians.
        assertEquals(Math.toRadians(mc.options.fov().get()), ((Matrix4f) seen.get(3)).perspectiveFov(), 1e-5);
        seen.clear();
        var first = host.clientLevel();
        var second = new ClientLevel();
        // Switching levels fires LEVEL_CHANGED with the old and new level. disconnect then fires
        // LEAVE with the local player, and stop fires STOPPING.
        mc.setLevel(second);
        mc.disconnect();
        mc.stop();
        assertEquals(List.of(first, second, host.localPlayer(), "stopping"), seen);
    }

    /** Places a probe block entity and ticks. */
    void placeProbe() {
        // The y of 64 is what the renderer test expects in "drawn 64". UPDATE_ALL sends the change
        // to clients, so a block entity exists on both sides.
        host.serverLevel().setBlock(new BlockPos(2, 64, 2), Probe.BLOCK.defaultBlockState(), Block.UPDATE_ALL);
        host.tick();
    }

    @Test
    void registrationsReachTheHost() {
        SEEN.clear();
        // The renderer records its block position's y, which shows the registered factory drew the
        // probe.
        ClientRegistration.blockEntityRenderer(() -> Probe.TYPE, context -> new BlockEntityRenderer<Probe.Entity, BlockEntityRenderState>() {
            @Override
            public BlockEntityRenderState createRenderState() { return new BlockEntityRenderState(); }

            @Override
            public void submit(BlockEntityRenderState s, PoseStack p, SubmitNodeCollector c, CameraRenderState cam) {
                SEEN.add("drawn " + s.blockPos.getY());
            }
        });
        // MapCodec.unit always yields the same Unbaked. Its bake records "baked" when
        // SpecialModelRenderers.load resolves the id.
        ClientRegistration.specialModelRenderer(id("probe"), MapCodec.unit(new Unbaked()));
        ClientRegistration.renderPipeline(RenderPipeline.builder(RenderPipelines.ENTITY_SNIPPET).withLocation(id("good")).build(),
                compiled -> SEEN.add("compiled " + compiled.pipeline().getLocation()));
        // The cast selects the single-method listener form, so the lambda can be passed as a
        // PreparableReloadListener.
        ClientRegistration.reloadListener(id("reload"), (ResourceManagerReloadListener) rm -> SEEN.add("reloaded"));
        placeProbe();
        Minecraft.getInstance().reloadResourcePacks();
        SpecialModelRenderers.load(id("probe"));
        // subList(2, …) skips the two onLoad entries, false then true, that placing the probe
        // adds.
        assertEquals(List.of("drawn 64", "compiled test:good", "reloaded", "baked"), SEEN.subList(2, SEEN.size()));
    }

    @Test
    void blockEntitiesLoadOnBothSides() {
        SEEN.clear();
        placeProbe();
        // onLoad records level.isClientSide(). The server copy loads first (false), then the
        // client copy (true).
        assertEquals(List.of(false, true), SEEN.subList(0, 2));
    }

    @Test
    void saveViewRoundTripsAndGivesDefaults() {
        var out = TagValueOutput.createWithContext(ProblemReporter.DISCARDING, RegistryAccess.EMPTY);
        var w = SaveView.writer(out);
        var owner = UUID.randomUUID();
        w.putInt("i", 7);
        w.putBoolean("b", true);
        w.putString("s", "t");
        // 2^40 does not fit in an int, so this checks that the long path keeps all 64 bits.
        w.putLong("l", 1L << 40);
        w.putFloat("f", 2.5f);
        w.putStringList("list", List.of("a", "b"));
        w.putUuid("u", owner);
        // Reads back from the built tag, so each value passes through serialisation rather than
        // the writer's own state.
        var r = SaveView.reader(TagValueInput.create(ProblemReporter.DISCARDING, RegistryAccess.EMPTY, out.buildResult()));
        assertEquals(List.of(7, true, "t", 1L << 40, 2.5f, List.of("a", "b"), owner), List.of(r.getInt("i", 0), r.getBoolean("b", false),
                r.getString("s", ""), r.getLong("l", 0), r.getFloat("f", 0), r.getStringList("list"), r.getUuid("u")));
        // For the missing key x, primitives and strings return the given default and a missing
        // list reads as empty. The UUID getter and both OrNull getters return null.
        assertEquals(Arrays.asList(3, true, "d", 4L, 5f, List.of(), null, null, null), Arrays.asList(r.getInt("x", 3), r.getBoolean("x", true),
                r.getString("x", "d"), r.getLong("x", 4), r.getFloat("x", 5), r.getStringList("x"), r.getUuid("x"), r.getLongOrNull("x"), r.getStringOrNull("x")));
    }

    @Test
    void retainedMeshDrawsCopiesWithTurnedLights() {
        var lighting = Minecraft.getInstance().gameRenderer.getLighting();
        lighting.updateBuffer(Lighting.Entry.ITEMS_3D, new Vector3f(0, 1, 0), new Vector3f(1, 0, 0));
        lighting.setupFor(Lighting.Entry.ITEMS_3D);
        var type = RenderTypes.textBackground();
        var builder = Tesselator.getInstance().begin(type.mode(), type.format());
        for (int i = 0; i < 4; i++) builder.addVertex(i, 0, 0).setColor(-1).setUv2(0, 0);
        // Uploaded with room for two copies. Copy 1 starts at base vertex 4, and copy 2 is out of
        // bounds, as the throw below checks.
        var mesh = RetainedMesh.upload("test", builder.buildOrThrow(), 2);
        var quarterTurn = new Matrix3f().rotationZ((float) Math.PI / 2);
        var m = new Matrix4f();
        // Clears the recorded draw calls, so draws() holds only the three made below.
        RenderSystem.getDevice().clearRecords();
        mesh.draw(type, m, 1, 1, 1, 1, null, 1, quarterTurn);
        // The batch draws copy 0 turned and copy 1 with no light rotation, giving base vertices 0
        // and 4 after the single draw's 4.
        RetainedMesh.drawBatch(type, List.of(new RetainedMesh.Entry(mesh, m, 1, 1, 1, 1, null, 0, quarterTurn), new RetainedMesh.Entry(mesh, m, 1, 1, 1, 1, null, 1)));
        var draws = RenderSystem.getDevice().draws();
        assertEquals(List.of(4, 0, 4), draws.stream().map(d -> d.baseVertex()).toList());
        var turned = draws.get(0).uniforms().get("Lighting");
        var lights = ((GlBuffer) turned.buffer()).data().position((int) turned.offset()).asFloatBuffer();
        // Float 0 is 1 even though the first configured light points along y, which shows the
        // quarter turn reached this draw's uniform.
        assertEquals(1, lights.get(0), 1e-6);
        assertEquals(-1, lights.get(5), 1e-6);
        // The batch's turned entry gets its own lighting data rather than the shared shader
        // lights.
        assertNotEquals(RenderSystem.getShaderLights(), draws.get(1).uniforms().get("Lighting"));
        // The last entry passed no turn, so it reuses RenderSystem's shader lights.
        assertEquals(RenderSystem.getShaderLights(), draws.get(2).uniforms().get("Lighting"));
        assertTrue(mesh.glVertexBuffer() > 0);
        assertThrows(IndexOutOfBoundsException.class, () -> mesh.draw(type, m, 1, 1, 1, 1, null, 2));
        mesh.close();
        assertEquals(0, mesh.glVertexBuffer());
    }

    static Identifier id(String path) { return Identifier.fromNamespaceAndPath("test", path); }

    /**
     * The payload carries its own type, so one record class serves the up, down and never types.
     */
    record Msg(Type<Msg> type, String text) implements CustomPacketPayload {}

    record Unbaked() implements SpecialModelRenderer.Unbaked {
        @Override
        public SpecialModelRenderer<?> bake() {
            SEEN.add("baked");
            // A null renderer is enough, since the test only checks that bake ran.
            return null;
        }

        @Override
        public MapCodec<Unbaked> type() { return MapCodec.unit(this); }
    }

    static final class Probe extends Block implements EntityBlock {
        /**
         * Built directly rather than taken from a registry. TYPE accepts BLOCK as its only block.
         */
        static final Probe BLOCK = new Probe();
        static final BlockEntityType<Entity> TYPE = new BlockEntityType<>(Entity::new, Set.of(BLOCK));

        private Probe() { super(BlockBehaviour.Properties.of()); }

        @Override
        public BlockEntity newBlockEntity(BlockPos pos, BlockState state) { return new Entity(pos, state); }

        static final class Entity extends BlockEntity implements LoadAware {
            Entity(BlockPos pos, BlockState state) { super(TYPE, pos, state); }

            @Override
            public void onLoad() { SEEN.add(level.isClientSide()); }
        }
    }
}
