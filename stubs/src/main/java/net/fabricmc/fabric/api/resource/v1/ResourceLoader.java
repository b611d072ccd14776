// Stand-in for Fabric API's ResourceLoader.
package net.fabricmc.fabric.api.resource.v1;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.resources.PreparableReloadListener;

public final class ResourceLoader {
    private static final ResourceLoader CLIENT = new ResourceLoader();
    private final List<PreparableReloadListener> reloaders = new CopyOnWriteArrayList<>();

    private ResourceLoader() {}
    public static ResourceLoader get(PackType type) { return CLIENT; }
    public void registerReloader(Identifier id, PreparableReloadListener reloader) { reloaders.add(reloader); }
    /** Stand-in only: the reloaders in registration order, which the host's resource reload runs. */
    public List<PreparableReloadListener> reloaders() { return reloaders; }
}
