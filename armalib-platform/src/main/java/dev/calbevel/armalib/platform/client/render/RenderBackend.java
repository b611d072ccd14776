package dev.calbevel.armalib.platform.client.render;

import com.mojang.blaze3d.buffers.GpuBuffer;

import dev.calbevel.armalib.platform.impl.mixin.GlBufferAccessor;

/**
 * Render-backend facts that library code must not assume: which graphics API is in effect, and the
 * GL object names behind buffers when raw GL is used.
 */
public final class RenderBackend {
    private RenderBackend() {}

    /** Whether the active backend is OpenGL. */
    public static boolean isOpenGl() {
        return true;
    }

    /** The active backend's name, for logs and spans. */
    public static String name() {
        return "OpenGL";
    }

    /** The GL buffer name behind {@code buffer}, or {@code 0} when it is closed or not GL-backed. */
    public static int glBufferName(GpuBuffer buffer) {
        // Only buffers carrying the accessor mixin expose a handle. Closed or other buffers give
        // 0, which GL reserves for no buffer, so callers should check before binding.
        return buffer instanceof GlBufferAccessor gl && !buffer.isClosed() ? gl.armalib$handle() : 0;
    }
}
