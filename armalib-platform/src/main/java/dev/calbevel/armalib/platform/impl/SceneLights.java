package dev.calbevel.armalib.platform.impl;

import com.mojang.blaze3d.buffers.GpuBuffer;
import com.mojang.blaze3d.buffers.GpuBufferSlice;
import com.mojang.blaze3d.systems.RenderPass;
import com.mojang.blaze3d.systems.RenderSystem;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix3f;
import org.joml.Matrix3fc;
import org.joml.Vector3f;

/** The scene's shader lights as the game sets them, and per-draw copies turned into a retained mesh's space. */
public final class SceneLights {
    private SceneLights() {}

    /** The lighting uniform block: two vec3 padded to vec4. */
    private static final int LIGHTS_SIZE = 32;
    /** Uniform slices start at the device's offset alignment; 256 meets every GL implementation. */
    private static final int SLOT_SIZE = 256;

    /** The two light directions the game wrote per lighting entry. */
    private static final Map<Integer, Vector3f[]> RECORDED = new HashMap<>();
    /**
     * Buffers that filled up during a frame stay open until the next beginFrame, because slices
     * taken from them may still be bound.
     */
    private static final List<GpuBuffer> RETIRED = new ArrayList<>();
    /**
     * Starts at -1, which matches no entry unless one was recorded under it.
     */
    private static int selected = -1;
    private static GpuBuffer slots;
    private static int slotCount;
    private static int slotsUsed;

    public static void record(int entry, float x0, float y0, float z0, float x1, float y1, float z1) {
        // Replaces any pair recorded earlier for the same entry.
        RECORDED.put(entry, new Vector3f[] {new Vector3f(x0, y0, z0), new Vector3f(x1, y1, z1)});
    }

    /** Records that lighting entry {@code entry} is now the current one. */
    public static void select(int entry) { selected = entry; }

    /** The current lights turned into the space of a mesh whose normals {@code normal} takes to view space; null for the default. */
    public static @Nullable Object lightsFor(@Nullable Matrix3fc normal, boolean normalize) {
        Vector3f[] lights = RECORDED.get(selected);
        if (normal == null || lights == null) return null;
        // The transpose undoes the rotation. For a quarter turn about z, light (0,1,0) becomes
        // (1,0,0) and light (1,0,0) becomes (0,-1,0).
        Matrix3f toMesh = new Matrix3f(normal).transpose();
        ByteBuffer bytes = ByteBuffer.allocate(LIGHTS_SIZE).order(ByteOrder.nativeOrder());
        for (int i = 0; i < 2; i++) {
            Vector3f light = toMesh.transform(lights[i], new Vector3f());
            // A pure rotation keeps each light's length. Any scale in the normal matrix changes
            // it, and normalizing restores unit length.
            if (normalize) light.normalize();
            // Light i takes 16 bytes starting at i * 16. Its fourth float stays zero as padding.
            bytes.putFloat(i * 16, light.x).putFloat(i * 16 + 4, light.y).putFloat(i * 16 + 8, light.z);
        }
        // Starts at 64 slots and doubles each time it fills: 64 * 256 = 16384 bytes, then 32768.
        if (slots == null || slotsUsed == slotCount) {
            if (slots != null) RETIRED.add(slots);
            slotCount = slots == null ? 64 : slotCount * 2;
            slots = RenderSystem.getDevice().createBuffer(() -> "ArmaLib scene lights",
                    GpuBuffer.USAGE_UNIFORM | GpuBuffer.USAGE_COPY_DST, (long) slotCount * SLOT_SIZE);
            slotsUsed = 0;
        }
        // Each call takes its own slot, so one draw's lights are never overwritten by the next
        // draw in the same frame.
        GpuBufferSlice slice = slots.slice((long) slotsUsed++ * SLOT_SIZE, LIGHTS_SIZE);
        RenderSystem.getDevice().createCommandEncoder().writeToBuffer(slice, bytes);
        return slice;
    }

    /** Binds {@code lights} from {@link #lightsFor} in {@code pass}; null leaves the default bound. */
    public static void bind(RenderPass pass, @Nullable Object lights) {
        // The cast holds only for values returned by lightsFor.
        if (lights != null) pass.setUniform("Lighting", (GpuBufferSlice) lights);
    }

    /** Binds the game's current lights in {@code pass} again. */
    public static void restore(RenderPass pass) {
        GpuBufferSlice lights = RenderSystem.getShaderLights();
        if (lights != null) pass.setUniform("Lighting", lights);
    }

    /** Starts a frame: the slots of the last frame may be written again, and full buffers retired then are freed. */
    static void beginFrame() {
        RETIRED.forEach(GpuBuffer::close);
        RETIRED.clear();
        // The current buffer is kept and refilled from its first slot.
        slotsUsed = 0;
    }
}
