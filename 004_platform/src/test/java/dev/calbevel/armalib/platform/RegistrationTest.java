package dev.calbevel.armalib.platform;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.serialization.MapCodec;

import dev.calbevel.armalib.platform.client.ClientRegistration;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.loader.impl.launch.Host;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.special.SpecialModelRenderer;
import net.minecraft.client.renderer.special.SpecialModelRenderers;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.minecraft.world.level.block.Block;

import org.junit.jupiter.api.Test;

class RegistrationTest {

    static final List<String> SEEN = new ArrayList<>();

    record Unbaked() implements SpecialModelRenderer.Unbaked {
        static final MapCodec<Unbaked> CODEC = MapCodec.of((u, json) -> {}, json -> {
            SEEN.add("decoded");
            return new Unbaked();
        });

        @Override
        public SpecialModelRenderer<?> bake() {
            return null;
        }

        @Override
        public MapCodec<Unbaked> type() {
            return CODEC;
        }
    }

    static Identifier id(String path) {
        return Identifier.fromNamespaceAndPath("test", path);
    }

    @Test
    void registrationsReachTheHost() {
        Host host = Host.start();
        ClientRegistration.blockEntityRenderer(() -> BlockEntityTest.Probe.TYPE, context -> new BlockEntityRenderer<BlockEntityTest.Probe.Entity,
                BlockEntityRenderState>() {
            @Override
            public BlockEntityRenderState createRenderState() {
                return new BlockEntityRenderState();
            }

            @Override
            public void submit(BlockEntityRenderState s, PoseStack p, SubmitNodeCollector c, CameraRenderState cam) {
                SEEN.add("drawn " + s.blockPos.getY());
            }
        });
        ClientRegistration.specialModelRenderer(id("probe"), Unbaked.CODEC);
        RenderPipeline good = RenderPipeline.builder(RenderPipelines.ENTITY_SNIPPET).withLocation(id("good")).build();
        RenderPipeline bad = RenderPipeline.builder(RenderPipelines.ENTITY_SNIPPET).withLocation(id("bad"))
                .withVertexShader(id("core/missing")).build();
        ClientRegistration.renderPipeline(good, compiled -> SEEN.add("compiled " + compiled.pipeline().getLocation()));
        ClientRegistration.renderPipeline(bad, compiled -> SEEN.add("compiled bad"));
        ClientRegistration.reloadListener(id("reload"), (ResourceManagerReloadListener) rm -> SEEN.add("reloaded"));
        host.serverLevel().setBlock(BlockEntityTest.Probe.POS, BlockEntityTest.Probe.BLOCK.defaultBlockState(), Block.UPDATE_ALL);
        host.tick();
        Minecraft.getInstance().reloadResourcePacks();
        SpecialModelRenderers.load(id("probe"));
        assertEquals(List.of("drawn 64", "compiled test:good", "reloaded", "decoded"), SEEN);
    }
}
