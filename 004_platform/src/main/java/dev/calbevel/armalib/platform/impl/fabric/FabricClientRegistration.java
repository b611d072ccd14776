package dev.calbevel.armalib.platform.impl.fabric;

import com.mojang.blaze3d.pipeline.CompiledRenderPipeline;
import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.serialization.MapCodec;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Consumer;

import net.fabricmc.fabric.api.resource.v1.ResourceLoader;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderers;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.special.SpecialModelRenderer;
import net.minecraft.client.renderer.special.SpecialModelRenderers;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;

/** Client registrations through the game's registries and Fabric API's resource loader. */
public final class FabricClientRegistration {
    private FabricClientRegistration() {}

    /** Registered pipelines and what to call once each compiles. */
    private static final Map<RenderPipeline, Consumer<CompiledRenderPipeline>> PIPELINES = new LinkedHashMap<>();

    public static <T extends BlockEntity, S extends BlockEntityRenderState> void blockEntityRenderer(
            BlockEntityType<? extends T> type, BlockEntityRendererProvider<T, S> provider) {
        BlockEntityRenderers.register(type, provider);
    }

    public static void specialModelRenderer(Identifier id, MapCodec<? extends SpecialModelRenderer.Unbaked> codec) {
        SpecialModelRenderers.register(id, codec);
    }

    /** Adds {@code pipeline} to those compiled on each client resource reload (the first adds the reloader). */
    public static synchronized void renderPipeline(RenderPipeline pipeline, Consumer<CompiledRenderPipeline> onCompiled) {
        if (PIPELINES.isEmpty()) {
            reloadListener(Identifier.fromNamespaceAndPath("armalib", "render_pipelines"),
                    (ResourceManagerReloadListener) manager -> compilePipelines());
        }
        PIPELINES.put(pipeline, onCompiled);
    }

    public static void reloadListener(Identifier id, PreparableReloadListener listener) {
        ResourceLoader.get(PackType.CLIENT_RESOURCES).registerReloader(id, listener);
    }

    /** Compiles every registered pipeline on the device, calling back those that compiled. */
    private static synchronized void compilePipelines() {
        PIPELINES.forEach((pipeline, onCompiled) -> {
            CompiledRenderPipeline compiled = RenderSystem.getDevice().precompilePipeline(pipeline);
            if (compiled.isValid()) {
                onCompiled.accept(compiled);
            }
        });
    }
}
