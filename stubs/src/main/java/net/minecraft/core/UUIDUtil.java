// Stand-in for Minecraft's UUIDUtil (UUIDs saved as text).
package net.minecraft.core;

import java.util.UUID;

import com.mojang.serialization.Codec;

public final class UUIDUtil {
    private UUIDUtil() {}
    public static final Codec<UUID> CODEC = Codec.STRING.xmap(UUID::fromString, UUID::toString);
}
