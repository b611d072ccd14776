// Stand-in for Fabric API's ClientWorldEvents.
package net.fabricmc.fabric.api.client.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;

public final class ClientWorldEvents {
    private ClientWorldEvents() {}
    public static final Event<AfterClientWorldChange> AFTER_CLIENT_WORLD_CHANGE = new Event<>(AfterClientWorldChange.class);
    public interface AfterClientWorldChange { void afterWorldChange(Minecraft client, ClientLevel level); }
}
