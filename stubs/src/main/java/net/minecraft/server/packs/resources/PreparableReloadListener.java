// Stand-in for Minecraft's PreparableReloadListener.
package net.minecraft.server.packs.resources;

public interface PreparableReloadListener {
    /**
     * Synchronous here, unlike Minecraft, whose reload runs in stages and returns a
     * CompletableFuture.
     */
    void reload(ResourceManager manager);
}
