package dev.calbevel.armalib.platform.client;

import com.mojang.blaze3d.pipeline.CompiledRenderPipeline;
import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.serialization.MapCodec;

import dev.calbevel.armalib.platform.impl.fabric.FabricClientRegistration;

import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.special.SpecialModelRenderer;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;

/** Client-only registrations: renderers, special item models, render pipelines and reload listeners. */
public final class ClientRegistration {
    private ClientRegistration() {}

    /** Draws the block entities of the type {@code type} holds with renderers {@code provider} makes. */
    public static <T extends BlockEntity, S extends BlockEntityRenderState> void blockEntityRenderer(
            Supplier<? extends BlockEntityType<? extends T>> type, BlockEntityRendererProvider<T, S> provider) {
        FabricClientRegistration.blockEntityRenderer(type.get(), provider);
    }

    /** Registers a special model renderer type that item model definitions can name by {@code id}. */
    public static void specialModelRenderer(Identifier id, MapCodec<? extends SpecialModelRenderer.Unbaked> codec) {
        FabricClientRegistration.specialModelRenderer(id, codec);
    }

    /** Has {@code pipeline} compiled with the shaders of each resource load; {@code onCompiled} hears of each success. */
    public static void renderPipeline(RenderPipeline pipeline, Consumer<CompiledRenderPipeline> onCompiled) {
        FabricClientRegistration.renderPipeline(pipeline, onCompiled);
    }

    /** Runs {@code listener} on every client resource reload. */
    public static void reloadListener(Identifier id, PreparableReloadListener listener) {
        FabricClientRegistration.reloadListener(id, listener);
    }
}
