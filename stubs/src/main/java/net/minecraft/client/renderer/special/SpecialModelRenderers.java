// Stand-in for Minecraft's SpecialModelRenderers: special model types by id, and item model files decoded through them.
package net.minecraft.client.renderer.special;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.serialization.MapCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

/** The special model types, and items drawn through them. */
public final class SpecialModelRenderers {
    private static final Map<Identifier, MapCodec<? extends SpecialModelRenderer.Unbaked>> TYPES = new HashMap<>();

    private SpecialModelRenderers() {
    }

    /** Makes {@code id} a special model type decoded by {@code codec}. */
    public static void register(Identifier id, MapCodec<? extends SpecialModelRenderer.Unbaked> codec) {
        TYPES.put(id, codec);
    }

    /**
     * The renderer the item model file {@code assets/<ns>/items/<path>.json} names: its {@code model} must be of
     * type {@code minecraft:special} with an inner {@code model} of a registered type; null otherwise.
     */
    public static SpecialModelRenderer<?> load(Identifier item) {
        String path = "/assets/" + item.getNamespace() + "/items/" + item.getPath() + ".json";
        try (InputStream in = SpecialModelRenderers.class.getResourceAsStream(path)) {
            if (in == null) return null;
            JsonObject model = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8))
                    .getAsJsonObject().getAsJsonObject("model");
            if (!"minecraft:special".equals(model.get("type").getAsString())) return null;
            JsonObject special = model.getAsJsonObject("model");
            MapCodec<? extends SpecialModelRenderer.Unbaked> codec = TYPES.get(
                    Identifier.parse(special.get("type").getAsString()));
            return codec == null ? null : codec.decodeFrom(special).bake();
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read " + path, e);
        }
    }

    /** Draws {@code stack} through its item model's special renderer; false when it has none. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static boolean submit(ItemStack stack, PoseStack poseStack, SubmitNodeCollector collector, int light,
            int overlay) {
        SpecialModelRenderer renderer = load(BuiltInRegistries.ITEM.getKey(stack.getItem()));
        if (renderer == null) return false;
        renderer.submit(renderer.extractArgument(stack), poseStack, collector, light, overlay, false);
        return true;
    }
}
