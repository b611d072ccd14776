// Stand-in for Minecraft's ModelFeatureRenderer: here only its crumbling overlay record.
package net.minecraft.client.renderer.feature;

import com.mojang.blaze3d.vertex.PoseStack;

/** Draws submitted models. */
public class ModelFeatureRenderer {
    /** Block-breaking progress drawn over a model. */
    public record CrumblingOverlay(int progress, PoseStack.Pose cameraPose) {
    }
}
