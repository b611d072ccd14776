package dev.calbevel.armalib.platform;

import dev.calbevel.armalib.platform.impl.mixin.GlBufferAccessor;
import dev.calbevel.armalib.platform.impl.mixin.RenderTypeAccessor;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;

import com.mojang.blaze3d.opengl.GlBuffer;
import com.mojang.blaze3d.platform.Lighting;
import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.impl.launch.Host;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.rendertype.RenderType;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class HostStartTest {

    @Test
    void theHostRunsTheEntrypointsAndTheMixinsAreApplied() {
        Host host = Host.start();
        host.tick(2);

        assertTrue(FabricLoader.getInstance().isModLoaded("armalib_platform"));
        assertTrue(Host.entrypointsRan().containsAll(List.of(
                "main dev.calbevel.armalib.platform.impl.fabric.ArmaPlatformFabric",
                "client dev.calbevel.armalib.platform.impl.fabric.ArmaPlatformFabricClient")));
        assertEquals(2, host.server().getTickCount());
        assertEquals(host.player().getUUID(), host.localPlayer().getUUID());

        assertTrue(GlBufferAccessor.class.isAssignableFrom(GlBuffer.class));
        assertTrue(RenderTypeAccessor.class.isAssignableFrom(RenderType.class));
        assertTrue(methods(LevelRenderer.class).containsAll(List.of("armalib$beginLevel", "armalib$begin",
                "armalib$afterLevel")));
        assertTrue(methods(Lighting.class).containsAll(List.of("armalib$record", "armalib$select")));
    }

    private static List<String> methods(final Class<?> type) {
        return Arrays.stream(type.getDeclaredMethods()).map(Method::getName).toList();
    }
}
