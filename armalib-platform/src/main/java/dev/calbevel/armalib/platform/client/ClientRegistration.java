/*
 * Gathers client-only registrations. Block entity renderers and special model renderers go
 * straight to their game registries, and reload listeners go through FabricClientRegistration.
 * Render pipelines are kept in an insertion-ordered map. The first pipeline also installs a single
 * reload listener, which precompiles every kept pipeline on each reload and reports only valid
 * compiles to its callback.
 */
package dev.calbevel.armalib.platform.client;

import com.mojang.blaze3d.pipeline.CompiledRenderPipeline;
import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.serialization.MapCodec;

import dev.calbevel.armalib.platform.impl.fabric.FabricClientRegistration;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderers;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.special.SpecialModelRenderer;
import net.minecraft.client.renderer.special.SpecialModelRenderers;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;

/** Client-only registrations: renderers, special item models, render pipelines and reload listeners. */
public final class ClientRegistration {
    private ClientRegistration() {}

    /**
     * Pipelines in registration order with their callbacks. Registering the same pipeline again
     * replaces its callback but keeps its first position.
     */
    private static final Map<RenderPipeline, Consumer<CompiledRenderPipeline>> PIPELINES = new LinkedHashMap<>();

    public static <T extends BlockEntity, S extends BlockEntityRenderState> void blockEntityRenderer(
            Supplier<? extends BlockEntityType<? extends T>> type, BlockEntityRendererProvider<T, S> provider) {
        // The supplier is read now rather than later, so it must already yield the type when this
        // is called.
        BlockEntityRenderers.register(type.get(), provider);
    }

    /** Registers a special model renderer type that item model definitions can name by {@code id}. */
    public static void specialModelRenderer(Identifier id, MapCodec<? extends SpecialModelRenderer.Unbaked> codec) {
        SpecialModelRenderers.register(id, codec);
    }

    /** Has {@code pipeline} compiled on each resource reload; {@code onCompiled} hears of each success. */
    public static synchronized void renderPipeline(RenderPipeline pipeline, Consumer<CompiledRenderPipeline> onCompiled) {
        // An empty map means the listener has not been added yet. Nothing removes entries, so the
        // listener is added once, before the first pipeline is stored.
        if (PIPELINES.isEmpty()) {
            reloadListener(Identifier.fromNamespaceAndPath("armalib", "render_pipelines"),
                    (ResourceManagerReloadListener) manager -> compilePipelines());
        }
        PIPELINES.put(pipeline, onCompiled);
    }

    /** Runs {@code listener} on every client resource reload. */
    public static void reloadListener(Identifier id, PreparableReloadListener listener) {
        FabricClientRegistration.reloadListener(id, listener);
    }

    private static synchronized void compilePipelines() {
        PIPELINES.forEach((pipeline, onCompiled) -> {
            // An invalid compile is skipped, so that pipeline's callback hears nothing for this
            // reload.
            CompiledRenderPipeline compiled = RenderSystem.getDevice().precompilePipeline(pipeline);
            if (compiled.isValid()) onCompiled.accept(compiled);
        });
    }
}
