/*
 * Moves the vertices of a retained mesh along z on the GPU, writing one moved copy for each
 * distinct travel queued in a frame. A Source keeps its rest vertices, read back once, along with
 * one weight per vertex and a second mesh with room for eight copies. During a frame, callers get
 * a slot per travel from slotFor(). displaceAll() then writes each queued copy as rest z plus
 * weight times travel. endFrame() forgets the travels, so slot numbers start over in the next
 * frame. Timing totals and a probe that reads a copy back help check the result.
 */
package com.callaza.soundstage.client.render;

import com.mojang.blaze3d.buffers.GpuBuffer;
import com.mojang.blaze3d.buffers.GpuBufferSlice;
import com.mojang.blaze3d.systems.CommandEncoder;
import com.mojang.blaze3d.systems.RenderSystem;

import dev.calbevel.armalib.platform.client.render.RetainedMesh;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;
import java.util.function.IntFunction;

/** Writes a moved copy of the suspensions per queued travel. */
public final class DisplacementPass {
    private DisplacementPass() {}

    private static final int SLOTS = 8;

    /**
     * Shared by all sources; when false, displaceAll does nothing.
     */
    private static boolean enabled = true;
    private static long passes, passNanos;

    public static boolean isUsable() { return enabled; }

    public static void setEnabled(boolean enabled) { DisplacementPass.enabled = enabled; }

    public static long passes() { return passes; }

    public static long passNanos() { return passNanos; }

    public static Source create(IntFunction<RetainedMesh> upload, float[] weights, int vertexStride, int positionOffset) {
        // z is the third float of the position, 8 bytes after its start, so a position at offset 0
        // has z at byte 8.
        return new Source(upload, weights, vertexStride, positionOffset + 8);
    }

    public static void displaceAll(List<Source> sources) {
        if (!enabled) return;
        long startedAt = System.nanoTime();
        CommandEncoder encoder = RenderSystem.getDevice().createCommandEncoder();
        for (Source source : sources) {
            // Closed sources are skipped because their meshes have been released.
            if (!source.closed) source.displace(encoder);
        }
        passes++;
        // Running totals over all passes, so their quotient gives the average time per pass.
        passNanos += System.nanoTime() - startedAt;
    }

    public static Probe probe(Source source, int slot, float displacement) {
        float[] w = source.weights;
        int heaviest = 0;
        // The first vertex with the largest weight, which moves the most and gives the clearest
        // read-back.
        for (int i = 1; i < w.length; i++) if (w[i] > w[heaviest]) heaviest = i;
        float applied = 0;
        if (source.displaced && w[heaviest] > 0) {
            int at = heaviest * source.stride + source.zOffset;
            ByteBuffer copy = read(source.copies.vertexBuffer().slice((long) slot * source.bytesPerCopy + at, 4));
            // Dividing the change in z by the weight recovers the travel: weight 0.5, rest z 0.2
            // and copy z 0.25 give 0.1. Applied stays 0 before this frame's pass or when no weight
            // is positive.
            applied = (copy.getFloat(0) - source.restVertices.getFloat(at)) / w[heaviest];
        }
        return new Probe(displacement, applied, source.displaced, w.length);
    }

    private static ByteBuffer read(GpuBufferSlice slice) {
        try (GpuBuffer.MappedView view = RenderSystem.getDevice().createCommandEncoder().mapBuffer(slice, true, false)) {
            // Copied into a heap buffer in native order so the data outlives the mapping; the
            // buffer's position is left at its end, so readers use absolute gets.
            return ByteBuffer.allocate(view.data().remaining()).order(ByteOrder.nativeOrder()).put(view.data());
        }
    }

    public record Probe(float requested, float applied, boolean displaced, int vertices) {}

    public static final class Source implements AutoCloseable {
        public final RetainedMesh rest;
        private final RetainedMesh copies;
        private final float[] weights;
        private final int stride, zOffset, bytesPerCopy;
        private final ByteBuffer restVertices;
        private final float[] travels = new float[SLOTS];
        private int travelCount;
        private boolean displaced, closed;

        private Source(IntFunction<RetainedMesh> upload, float[] weights, int stride, int zOffset) {
            this.weights = weights;
            this.stride = stride;
            this.zOffset = zOffset;
            bytesPerCopy = weights.length * stride;
            // An upload with one copy must hold exactly one stride per weight; otherwise the mesh
            // is closed and construction fails.
            rest = upload.apply(1);
            if (rest.vertexBuffer().size() != bytesPerCopy) {
                rest.close();
                throw new IllegalStateException(rest.vertexBuffer().size() + " vertex bytes for " + weights.length + " weights");
            }
            restVertices = read(rest.vertexBuffer().slice());
            copies = upload.apply(SLOTS);
        }

        public RetainedMesh copies() { return copies; }

        public boolean displaced() { return displaced; }

        public boolean hasTravels() { return travelCount > 0; }

        /** The copy for {@code travel}, else the nearest. */
        public int slotFor(float travel) {
            int nearest = 0;
            for (int i = 0; i < travelCount; i++) {
                // An exact match reuses its slot, and otherwise the nearest slot is tracked. With
                // all eight slots in use, a new travel shares the nearest one, so 0.13 among
                // queued 0.1 and 0.2 lands on the copy for 0.1.
                if (travels[i] == travel) return i;
                if (Math.abs(travels[i] - travel) < Math.abs(travels[nearest] - travel)) nearest = i;
            }
            if (travelCount == SLOTS) return nearest;
            travels[travelCount] = travel;
            return travelCount++;
        }

        private void displace(CommandEncoder encoder) {
            for (int slot = 0; slot < travelCount; slot++) {
                ByteBuffer moved = ByteBuffer.allocateDirect(bytesPerCopy).order(ByteOrder.nativeOrder());
                // clear() on a duplicate widens the window to the whole rest buffer, whose own
                // position sits at its end after read(), and it leaves that shared buffer
                // untouched.
                moved.put(restVertices.duplicate().clear()).flip();
                for (int v = 0; v < weights.length; v++) {
                    int at = v * stride + zOffset;
                    // The absolute put keeps the buffer's position at the start, ready for the
                    // upload.
                    moved.putFloat(at, moved.getFloat(at) + weights[v] * travels[slot]);
                }
                // Copy n starts at n times bytesPerCopy in the copies mesh.
                encoder.writeToBuffer(copies.vertexBuffer().slice((long) slot * bytesPerCopy, bytesPerCopy), moved);
            }
            displaced = true;
        }

        public void endFrame() {
            // Slots handed out by slotFor() are valid only until this point.
            travelCount = 0;
            displaced = false;
        }

        public boolean isClosed() { return closed; }

        @Override
        public void close() {
            closed = true;
            rest.close();
            copies.close();
        }
    }
}
