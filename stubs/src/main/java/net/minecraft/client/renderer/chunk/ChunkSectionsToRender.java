// Stand-in for Minecraft's ChunkSectionsToRender: the frame's terrain sections (none are drawn here).
package net.minecraft.client.renderer.chunk;

/** The chunk sections a frame draws; the stand-in host draws no terrain. */
public class ChunkSectionsToRender {
}
