// Stand-in for Mixin's CallbackInfo: the handle an injected handler receives, one per call.
package org.spongepowered.asm.mixin.injection.callback;

/** Handed to each injected callback. */
public class CallbackInfo {
}
