// Stand-in for Minecraft's SpecialModelRenderers.
package net.minecraft.client.renderer.special;

import com.google.gson.JsonObject;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.serialization.MapCodec;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.item.ItemStack;

public final class SpecialModelRenderers {
    private static final Map<Identifier, MapCodec<? extends SpecialModelRenderer.Unbaked>> TYPES = new HashMap<>();
    public static void register(Identifier id, MapCodec<? extends SpecialModelRenderer.Unbaked> codec) { TYPES.put(id, codec); }
    /**
     * Reads and bakes the item's JSON on every call, where Minecraft bakes item models once per
     * resource reload.
     */
    public static SpecialModelRenderer<?> load(Identifier item) {
        JsonObject json = ResourceManager.json("assets/" + item.getNamespace() + "/items/" + item.getPath() + ".json");
        JsonObject model = json == null ? null : json.getAsJsonObject("model");
        if (model == null || !"minecraft:special".equals(model.get("type").getAsString())) return null;
        JsonObject special = model.getAsJsonObject("model");
        var codec = TYPES.get(Identifier.parse(special.get("type").getAsString()));
        return codec == null ? null : codec.decodeFrom(special).bake();
    }
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static boolean submit(ItemStack stack, PoseStack poseStack, SubmitNodeCollector collector, int light, int overlay) {
        SpecialModelRenderer renderer = load(BuiltInRegistries.ITEM.getKey(stack.getItem()));
        if (renderer != null) renderer.submit(renderer.extractArgument(stack), poseStack, collector, light, overlay, false);
        return renderer != null;
    }
}
