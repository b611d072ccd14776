// Stand-in for Minecraft's ResourceManager: resources by id, read from assets/<ns>/<path> on the classpath.
package net.minecraft.server.packs.resources;

import java.io.InputStream;
import java.util.Optional;

import net.minecraft.resources.Identifier;

public interface ResourceManager {
    ResourceManager CLASSPATH = id -> Optional.ofNullable(ResourceManager.class.getClassLoader()
            .getResourceAsStream("assets/" + id.getNamespace() + "/" + id.getPath()));

    Optional<InputStream> open(Identifier id);
}
