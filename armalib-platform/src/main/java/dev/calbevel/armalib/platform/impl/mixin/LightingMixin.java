/*
 * Mirrors vanilla lighting into SceneLights. Whenever an entry's buffer is updated, its two light
 * direction vectors are recorded. Whenever an entry is set up for rendering, that entry is
 * selected.
 */
package dev.calbevel.armalib.platform.impl.mixin;

import com.mojang.blaze3d.platform.Lighting;

import dev.calbevel.armalib.platform.impl.SceneLights;

import org.joml.Vector3f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Lighting.class)
public abstract class LightingMixin {

    @Inject(method = "updateBuffer", at = @At("HEAD"))
    private void armalib$record(final Lighting.Entry entry, final Vector3f light0,
            final Vector3f light1, final CallbackInfo ci) {
        // Entries are keyed by enum ordinal, so record and select refer to the same slot. Each
        // vector is passed as three separate float components.
        SceneLights.record(entry.ordinal(), light0.x(), light0.y(), light0.z(),
                light1.x(), light1.y(), light1.z());
    }

    @Inject(method = "setupFor", at = @At("HEAD"))
    private void armalib$select(final Lighting.Entry entry, final CallbackInfo ci) {
        SceneLights.select(entry.ordinal());
    }
}
