/*
 * Fires the AFTER_LEVEL level-render event through LevelRenderHooks whenever LevelRenderer
 * finishes renderLevel.
 */
package dev.calbevel.armalib.platform.impl.fabric.mixin;

import dev.calbevel.armalib.platform.client.event.LevelRenderEvents;
import dev.calbevel.armalib.platform.impl.LevelRenderHooks;

import net.minecraft.client.renderer.LevelRenderer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(LevelRenderer.class)
public abstract class LevelRendererEndMixin {

    /**
     * RETURN injects before each return in renderLevel, so the event fires on every normal exit
     * but not when an exception is thrown.
     */
    @Inject(method = "renderLevel", at = @At("RETURN"))
    private void armalib$afterLevel(CallbackInfo ci) {
        LevelRenderHooks.fire(LevelRenderEvents.AFTER_LEVEL);
    }
}
