// Stand-in for Minecraft's ChunkSectionsToRender.
package net.minecraft.client.renderer.chunk;

public class ChunkSectionsToRender {}
