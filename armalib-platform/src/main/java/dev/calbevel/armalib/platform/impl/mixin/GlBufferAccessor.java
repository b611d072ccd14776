/*
 * Mixin accessor that reads the private int OpenGL object handle out of a GlBuffer.
 */
package dev.calbevel.armalib.platform.impl.mixin;

import com.mojang.blaze3d.opengl.GlBuffer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(GlBuffer.class)
public interface GlBufferAccessor {

    @Accessor("handle")
    int armalib$handle();
}
