package dev.calbevel.armalib.platform;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.calbevel.armalib.core.network.HandlerThread;
import dev.calbevel.armalib.platform.client.ClientNetwork;
import dev.calbevel.armalib.platform.network.Network;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.fabricmc.fabric.impl.networking.LocalConnection;
import net.fabricmc.loader.impl.launch.Host;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

import org.junit.jupiter.api.Test;

class NetworkTest {

    record Msg(Type<Msg> type, String text) implements CustomPacketPayload {}

    static CustomPacketPayload.Type<Msg> declare(String name, boolean toServer, HandlerThread thread, List<Object> got) {
        var type = new CustomPacketPayload.Type<Msg>(Identifier.fromNamespaceAndPath("test", name));
        var codec = ByteBufCodecs.STRING_UTF8.map(s -> new Msg(type, s), Msg::text);
        if (toServer) {
            Network.playToServer(type, codec, thread, (m, ctx) -> {
                got.add(Thread.currentThread().getName());
                ctx.queue(() -> got.addAll(List.of(m, ctx.player(), Thread.currentThread().getName())));
            });
        } else {
            Network.playToClient(type, codec, thread);
        }
        return type;
    }

    @Test
    void payloadsTravelBothWaysThroughTheirCodecs() {
        Host host = Host.start();
        List<Object> got = new CopyOnWriteArrayList<>();
        var up = declare("up", true, HandlerThread.MAIN, got);
        var down = declare("down", false, HandlerThread.MAIN, got);
        ClientNetwork.handle(down, (m, ctx) -> ctx.queue(() -> got.add(m)));
        Msg sent = new Msg(up, "hello");
        ClientNetwork.sendToServer(sent);
        Network.sendToPlayer(host.player(), new Msg(down, "back"));
        host.tick();
        String game = Thread.currentThread().getName();
        assertEquals(List.of(game, sent, host.player(), game, new Msg(down, "back")), got);
        assertNotSame(sent, got.get(1));
        assertTrue(Platform.isClient());
    }

    @Test
    void networkHandlerRunsOnTheNetworkThreadAndQueuesToTheServer() {
        Host host = Host.start();
        List<Object> got = new CopyOnWriteArrayList<>();
        Msg sent = new Msg(declare("net", true, HandlerThread.NETWORK, got), "a");
        ClientNetwork.sendToServer(sent);
        LocalConnection.flush();
        assertEquals(List.of(LocalConnection.THREAD_NAME), got);
        host.tick();
        assertEquals(List.of(LocalConnection.THREAD_NAME, sent, host.player(), Thread.currentThread().getName()), got);
    }

    @Test
    void undeclaredTypeFails() {
        Host host = Host.start();
        var never = new CustomPacketPayload.Type<Msg>(Identifier.fromNamespaceAndPath("test", "never"));
        assertThrows(IllegalArgumentException.class, () -> Network.sendToPlayer(host.player(), new Msg(never, "x")));
        assertThrows(IllegalArgumentException.class, () -> ClientNetwork.sendToServer(new Msg(never, "x")));
        assertThrows(IllegalStateException.class, () -> ClientNetwork.handle(never, (m, ctx) -> {}));
    }
}
