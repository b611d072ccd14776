// Stand-in for Minecraft's PackType: which resources a pack holds, client assets or server data.
package net.minecraft.server.packs;

public enum PackType {
    CLIENT_RESOURCES,
    SERVER_DATA
}
