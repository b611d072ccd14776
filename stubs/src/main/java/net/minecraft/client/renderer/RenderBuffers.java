// Stand-in for Minecraft's RenderBuffers: the client's shared buffer source.
package net.minecraft.client.renderer;

/** The client's buffers for immediate batched drawing. */
public class RenderBuffers {
    private final MultiBufferSource.BufferSource bufferSource = new MultiBufferSource.BufferSource();

    public MultiBufferSource.BufferSource bufferSource() {
        return bufferSource;
    }
}
