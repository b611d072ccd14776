package dev.calbevel.armalib.platform;

import static org.junit.jupiter.api.Assertions.assertEquals;

import dev.calbevel.armalib.platform.client.event.ClientLifecycleEvents;
import dev.calbevel.armalib.platform.client.event.ClientPlayerEvents;
import dev.calbevel.armalib.platform.client.event.ClientTickEvents;
import dev.calbevel.armalib.platform.client.event.LevelRenderEvents;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.loader.impl.launch.Host;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.junit.jupiter.api.Test;

class ClientEventsTest {

    @Test
    void clientEventsFireFromTheHost() {
        Host host = Host.start();
        Minecraft mc = Minecraft.getInstance();
        ClientLevel first = host.clientLevel();
        ClientLevel second = new ClientLevel();
        List<Object> seen = new ArrayList<>();
        ClientTickEvents.POST.register(client -> seen.add("tick"));
        LevelRenderEvents.AFTER_BLOCK_ENTITIES.register(ctx -> seen.add("block entities"));
        LevelRenderEvents.AFTER_LEVEL.register(ctx -> seen.addAll(List.of(ctx.modelView(), ctx.projection())));
        ClientPlayerEvents.LEVEL_CHANGED.register((from, to) -> seen.addAll(List.of(from, to)));
        ClientPlayerEvents.LEAVE.register(player -> seen.add(player));
        ClientLifecycleEvents.STOPPING.register(client -> seen.add("stopping"));
        host.localPlayer().snapTo(0, 64, 0, 90, 0);
        host.tick();
        Matrix4f view = new Matrix4f().rotation(new Quaternionf(mc.gameRenderer.getMainCamera().rotation()).conjugate());
        assertEquals(List.of("tick", "block entities", view), seen.subList(0, 3));
        assertEquals(Math.toRadians(mc.options.fov().get()), ((Matrix4f) seen.get(3)).perspectiveFov(), 1e-5);
        seen.clear();
        mc.setLevel(second);
        mc.disconnect();
        mc.stop();
        assertEquals(List.of(first, second, host.localPlayer(), "stopping"), seen);
    }
}
