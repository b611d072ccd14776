// Stand-in for Fabric API's ResourceLoader: reload listeners added to the client's or the server's resource reloads.
package net.fabricmc.fabric.api.resource.v1;

import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.resources.PreparableReloadListener;

/** The mod reload listeners of one pack type. */
public final class ResourceLoader {
    private static final Map<PackType, ResourceLoader> LOADERS = new EnumMap<>(PackType.class);

    private final Map<Identifier, PreparableReloadListener> reloaders = new LinkedHashMap<>();

    private ResourceLoader() {}

    /** The loader of {@code type}'s resources. */
    public static synchronized ResourceLoader get(final PackType type) {
        return LOADERS.computeIfAbsent(type, t -> new ResourceLoader());
    }

    /** Adds {@code reloader} under {@code id} to every reload of these resources; an id can be used once. */
    public synchronized void registerReloader(final Identifier id, final PreparableReloadListener reloader) {
        if (reloaders.putIfAbsent(id, reloader) != null) {
            throw new IllegalStateException("Reloader " + id + " is already registered");
        }
    }

    /** Stand-in only: the reloaders in registration order, which the host's resource reload runs. */
    public synchronized List<PreparableReloadListener> reloaders() {
        return List.copyOf(reloaders.values());
    }
}
