// Stand-in for Minecraft's ResourceManagerReloadListener.
package net.minecraft.server.packs.resources;

public interface ResourceManagerReloadListener extends PreparableReloadListener {
    void onResourceManagerReload(ResourceManager manager);
    /**
     * Runs synchronously, unlike Minecraft's asynchronous reload.
     */
    @Override default void reload(ResourceManager manager) { onResourceManagerReload(manager); }
}
