/*
 * Registers client resource reload listeners with Fabric API's resource loader, under the given
 * identifier.
 */
package dev.calbevel.armalib.platform.impl.fabric;

import net.fabricmc.fabric.api.resource.v1.ResourceLoader;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.resources.PreparableReloadListener;

/** Client registrations that go through Fabric API. */
public final class FabricClientRegistration {
    private FabricClientRegistration() {}

    public static void reloadListener(Identifier id, PreparableReloadListener listener) {
        // Only CLIENT_RESOURCES is used, so the listener runs on client resource reloads and not
        // on server data reloads.
        ResourceLoader.get(PackType.CLIENT_RESOURCES).registerReloader(id, listener);
    }
}
