package dev.calbevel.armalib.platform.client.event;

import net.minecraft.client.Minecraft;

/** Client tick events. */
public final class ClientTickEvents {
    private ClientTickEvents() {}

    /** Fired after each client tick. */
    public static final Event<Tick> POST = new Event<>();

    public interface Tick {
        /**
         * It is called once per client tick, after the tick has run.
         */
        void onTick(Minecraft client);
    }
}
