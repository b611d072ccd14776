// Stand-in for Blaze3D's Lighting: two light directions per lighting entry, kept in a uniform buffer.
package com.mojang.blaze3d.platform;

import com.mojang.blaze3d.buffers.GpuBuffer;
import com.mojang.blaze3d.systems.RenderSystem;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.joml.Vector3f;

/** Shader lights: each entry holds two directions (two vec4, 32 bytes); {@link #setupFor} makes one current. */
public class Lighting {
    private static final Vector3f LIGHT_0 = new Vector3f(0.2F, 1.0F, -0.7F).normalize();
    private static final Vector3f LIGHT_1 = new Vector3f(-0.2F, 1.0F, 0.7F).normalize();

    private final GpuBuffer buffer = RenderSystem.getDevice().createBuffer(() -> "Lighting",
            GpuBuffer.USAGE_UNIFORM | GpuBuffer.USAGE_COPY_DST, 32L * Entry.values().length);

    /** Which lights a draw uses. */
    public enum Entry {
        LEVEL,
        ITEMS_FLAT,
        ITEMS_3D
    }

    public Lighting() {
        for (Entry entry : Entry.values()) updateBuffer(entry, LIGHT_0, LIGHT_1);
    }

    /** Sets the level lights for a frame. */
    public void updateLevel() {
        updateBuffer(Entry.LEVEL, LIGHT_0, LIGHT_1);
    }

    /** Writes {@code entry}'s two light directions. */
    public void updateBuffer(Entry entry, Vector3f light0, Vector3f light1) {
        ByteBuffer bytes = ByteBuffer.allocateDirect(32).order(ByteOrder.nativeOrder());
        RenderSystem.getDevice().createCommandEncoder().writeToBuffer(buffer.slice(entry.ordinal() * 32L, 32),
                light1.get(16, light0.get(0, bytes)));
    }

    /** Makes {@code entry}'s lights the ones shaders read. */
    public void setupFor(Entry entry) {
        RenderSystem.setShaderLights(buffer.slice(entry.ordinal() * 32L, 32));
    }
}
