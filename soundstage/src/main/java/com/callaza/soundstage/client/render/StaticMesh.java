package com.callaza.soundstage.client.render;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.ByteBufferBuilder;
import com.mojang.blaze3d.vertex.MeshData;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.blaze3d.vertex.VertexFormatElement;
import com.mojang.logging.LogUtils;
import com.callaza.soundstage.RigStaging;

import dev.calbevel.armalib.platform.client.render.RetainedMesh;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.function.BiConsumer;

import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.level.block.state.BlockState;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.slf4j.Logger;

/**
 * Caches the output of a geometry builder as retained GPU buffers or vertex
 * recordings, keyed by an arbitrary (strongly referenced) object.
 *
 * <p>
 * Different render types are kept in separate buffers, one per render type,
 * so a multi-type mesh comes back as several buffers.
 */
public final class StaticMesh {

    static final Logger LOGGER = LogUtils.getLogger();

    /**
     * Overlay coordinates of {@link OverlayTexture#NO_OVERLAY}, split into u and v.
     */
    private static final class NoOverlay {
        /**
         * Low 16 bits are u, the bits above are v.
         */
        static final int U = OverlayTexture.NO_OVERLAY & 0xFFFF;
        static final int V = OverlayTexture.NO_OVERLAY >> 16;
    }

    /** Reused draw-time scratch; all drawing happens on the render thread. */
    private static final Matrix4f DRAW_MATRIX = new Matrix4f();
    private static final Vector3f DISPLACEMENT = new Vector3f();
    /** Scratch for transformed normals in the replay path. */
    private static final Vector3f REPLAY_NORMAL = new Vector3f();


    /** Initial staging size per render type for one bake. */
    private static final int BAKE_BUFFER_BYTES = 4 * 1024 * 1024;

    /** Default number of cached entries. */
    private static final int MAX_ENTRIES = 4;

    /**
     * A {@link BufferBuilder} and its allocator, cleaned up together: uploading
     * copies the geometry into its own buffer, so the staging is disposable even
     * when the bake throws halfway.
     */

    private static final class BakeBuilder implements AutoCloseable {
        private final ByteBufferBuilder allocation = new ByteBufferBuilder(BAKE_BUFFER_BYTES);
        private final BufferBuilder builder;

        BakeBuilder(RenderType root) {
            // The staging layout follows the render type's mode and format, one builder per type.
            this.builder = new BufferBuilder(allocation, root.mode(), root.format());
        }

        VertexConsumer consumer() {
            return builder;
        }

        MeshData build() {
            return builder.build();
        }

        @Override
        public void close() {
            // Closed only after bake has uploaded, since uploading copies the geometry out of this
            // memory.
            allocation.close();
        }
    }

    private static void free(MeshData mesh) {
        mesh.close();
    }

    private record CacheKey(Object key, Form form, boolean shaderPack) {}

    /** How one entry was captured: the form travels with the key so drawers with different expectations cannot share an entry. */
    private enum Form {
        BUFFERS,
        RECORDED,
        SPLIT
    }

    public StaticMesh() {
        this(MAX_ENTRIES);
    }

    /**
     * @param capacity cached entries retained before the least recently drawn is evicted.
     */
    public StaticMesh(int capacity) {
        this.capacity = capacity;
    }

    private final int capacity;

    /**
     * Access-ordered cache: an evicted entry is retired rather than left to the GC,
     * since its buffers are GPU resources the collector cannot see, and the bound
     * caps the GPU memory a churn of distinct keys can pin.
     */
    private final LinkedHashMap<CacheKey, Baked> cache =
            new LinkedHashMap<>(8, 0.75f, true) {
                @Override
                protected boolean removeEldestEntry(Map.Entry<CacheKey, Baked> eldest) {
                    // Runs after each insert, so the map briefly holds capacity + 1 entries; with
                    // capacity 4 the fifth distinct key retires the least recently drawn one.
                    if (size() <= capacity) return false;
                    retire(eldest.getValue());
                    return true;
                }
            };

    /** Evicted entries awaiting the end of the frame their enqueued GPU work draws against. */
    private static final List<Baked> RETIRED = new ArrayList<>();
    /**
     * Counts parked entries since load; never reset.
     */
    private static long retiredCount;

    /**
     * Frees an entry no enqueued draw can still read; otherwise defers the free
     * to the frame boundary.
     */
    private static void retire(Baked baked) {
        // An entry a queued draw still reads is parked in RETIRED and closed after the flush
        // submits that draw; closing it now would free buffers the flush is about to draw. While
        // the retire-at-once staging is raised, the entry is closed at once regardless.
        if (!RigStaging.fault("retire-at-once")
                && DEFERRED.stream().anyMatch(pending -> drawsFrom(pending, baked))) {
            RETIRED.add(baked);
            retiredCount++;
        } else {
            baked.close();
        }
    }

    public static long retirements() {
        return retiredCount;
    }

    /** A queued draw reads whichever of the entry's buffers it holds. */
    private static boolean drawsFrom(Pending pending, Baked baked) {
        // Compared with equals over the map values: a queued draw holds a buffer from buffers or
        // restDeforming, a displacement source, or both.
        return (pending.buffer() != null && (baked.buffers.containsValue(pending.buffer())
                        || baked.restDeforming.containsValue(pending.buffer())))
                || (pending.deformSource() != null
                        && baked.deformSources.containsValue(pending.deformSource()));
    }

    /** One builder's capture: retained buffers, a vertex recording, or both (split form). */
    private static final class Baked {
        final Map<RenderType, RetainedMesh> buffers = new LinkedHashMap<>();
        /** Undisplaced buffers of deforming geometry, used when no displacement source is held. */
        final Map<RenderType, RetainedMesh> restDeforming = new LinkedHashMap<>();
        /** Types whose displacement source could not be created; not retried. */
        final Set<RenderType> noDeformSource = new HashSet<>();
        final Map<RenderType, List<Vertex>> recorded = new LinkedHashMap<>();
        /** Displacement-pass sources of deforming geometry. */
        final Map<RenderType, DisplacementPass.Source> deformSources = new LinkedHashMap<>();

        void close() {
            buffers.values().forEach(RetainedMesh::close);
            restDeforming.values().forEach(RetainedMesh::close);
            restDeforming.clear();
            buffers.clear();
            recorded.clear();
            deformSources.values().forEach(DisplacementPass.Source::close);
            deformSources.clear();
        }
    }

    /** Meshes that have cached entries, closed by {@link #invalidateAll}. */
    private static final Set<StaticMesh> LIVE =
            Collections.newSetFromMap(new WeakHashMap<>());
    private boolean registered;

    /** Bakes in progress; while nonzero, nested cached renders build live. */
    private static int baking;

    /** Drops all queued work, closes every live mesh and frees retired entries. */
    public static void invalidateAll() {
        // The queues are emptied before the meshes close, so retire() finds no pending draw and
        // closes each entry at once instead of parking it.
        recycle(DEFERRED);
        recycle(OPAQUE_DEFERRED);
        FEEDBACK_SOURCES.clear();
        // Iterates a copy because the weak set can drop entries as their keys are collected.
        for (StaticMesh mesh : List.copyOf(LIVE)) {
            mesh.close();
            // Cleared so the next cached() call registers the mesh again.
            mesh.registered = false;
        }
        LIVE.clear();
        RETIRED.forEach(Baked::close);
        RETIRED.clear();
    }

    /** A cached rendering call builds live while a bake runs and while the bypass flag is up. */
    private static boolean mustBuildLive() {
        // During a bake, building live keeps nested cached renders from re-entering the cache.
        return baking > 0 || RenderPreview.bypassGeometryCache;
    }

    /** World-space branches replay the recording when nothing can defer. */
    private static boolean mustReplay() {
        return IrisCompat.isShaderPackInUse() || !deferralAvailable || RenderPreview.forceRecordedReplay;
    }

    /** Deferral is available and no shadow pass is rendering. */
    private static boolean mayDefer() {
        // Shadow-pass draws are never queued, because queued draws reach the screen only at the
        // frame-boundary flush.
        return deferralAvailable && !IrisCompat.isRenderingShadows();
    }

    private Baked cached(Object key, Form form, BiConsumer<PoseStack, GeometrySink> builder) {
        if (!registered) {
            LIVE.add(this);
            registered = true;
        }
        // The shader-pack flag keeps entries baked with and without a pack apart, so switching
        // packs bakes afresh. The form keeps a recording-only entry from being drawn as buffers.
        CacheKey entry = new CacheKey(key, form, IrisCompat.isShaderPackInUse());
        // Nested cached renders inside the bake build live because baking is nonzero, so
        // computeIfAbsent is never re-entered on this map. If the bake throws, nothing is stored
        // and the next call bakes again. A hit refreshes the entry's access order, and an insert
        // may evict the least recently drawn entry through removeEldestEntry.
        return cache.computeIfAbsent(entry, e -> bake(builder, e.form()));
    }

    /**
     * Queues every retained buffer for the frame-boundary flush, snapshotting
     * the modelview and normal matrices and the tint now.
     */
    private static void defer(Baked baked, PoseStack.Pose pose, float r, float g, float b) {
        for (var entry : baked.buffers.entrySet()) {
            DEFERRED.add(pending(entry.getKey(), entry.getValue(), pose, r, g, b));
        }
    }

    /** Queues the rest buffers translated along Z by the displacement. */
    private static void deferTranslated(Baked baked, PoseStack.Pose pose, float displacement) {
        if (baked.buffers.isEmpty()) return;
        for (var entry : baked.buffers.entrySet()) {
            // Rest buffers draw untinted, as the undisplaced type.
            Pending queued = pending(SoundstageRenderTypes.undisplaced(entry.getKey()), entry.getValue(), pose, 1f, 1f, 1f);
            // translate post-multiplies, so the shift is along the pose's own +Z, the builder's
            // axis, not the view's.
            queued.modelView.translate(0, 0, displacement);
            DEFERRED.add(queued);
        }
    }

    /**
     * Renders the geometry produced by {@code builder}, baking and caching it on first use.
     *
     * @param key stable identity for the geometry; strongly referenced by the cache
     * @param poseStack the current pose
     * @param liveSink destination for live builds and replays
     * @param builder emits the geometry
     */
    public void render(
            Object key,
            PoseStack poseStack,
            GeometrySink liveSink,
            BiConsumer<PoseStack, GeometrySink> builder) {
        // Checked before forced replay, so nested renders inside a bake never reach cached().
        if (mustBuildLive()) {
            builder.accept(poseStack, liveSink);
            return;
        }
        if (RenderPreview.forceRecordedReplay) {
            replay(cached(key, Form.RECORDED, builder), poseStack.last(), liveSink);
            return;
        }
        // Under a shader pack the buffers defer when possible; otherwise the recording replays.
        if (IrisCompat.isShaderPackInUse()) {
            if (mayDefer()) {
                defer(cached(key, Form.BUFFERS, builder), poseStack.last(), 1f, 1f, 1f);
            } else {
                replay(cached(key, Form.RECORDED, builder), poseStack.last(), liveSink);
            }
            return;
        }
        // Without a shader pack the buffers draw now, not at the flush.
        drawBuffers(cached(key, Form.BUFFERS, builder), poseStack.last());
    }

    /**
     * Untinted form of
     * {@link #renderBlended(Object, float, float, float, PoseStack, GeometrySink, BiConsumer)}.
     */
    public void renderBlended(
            Object key,
            PoseStack poseStack,
            GeometrySink liveSink,
            BiConsumer<PoseStack, GeometrySink> builder) {
        renderBlended(key, 1, 1, 1, poseStack, liveSink, builder);
    }

    /**
     * Renders with a per-call color multiply; replay mode re-draws the recording through a {@link Tint} once per call,
     * so the color is not baked into cached buffers.
     *
     * @param key stable identity for the geometry; strongly referenced by the cache
     * @param poseStack the current pose
     * @param liveSink destination for live builds and replays
     * @param builder emits the geometry
     * @param tintR red multiply in [0, 1]
     * @param tintG green multiply in [0, 1]
     * @param tintB blue multiply in [0, 1]
     */
    public void renderBlended(
            Object key,
            float tintR,
            float tintG,
            float tintB,
            PoseStack poseStack,
            GeometrySink liveSink,
            BiConsumer<PoseStack, GeometrySink> builder) {
        if (mustBuildLive()) {
            builder.accept(poseStack, tinted(liveSink, tintR, tintG, tintB));
            return;
        }
        // Deferral needs no shader pack, no forced replay and a non-shadow pass. Otherwise the
        // recording replays, so the tint applies per call.
        if (!mustReplay() && mayDefer()) {
            defer(cached(key, Form.BUFFERS, builder), poseStack.last(), tintR, tintG, tintB);
        } else {
            replay(cached(key, Form.RECORDED, builder), poseStack.last(), tinted(liveSink, tintR, tintG, tintB));
        }
    }

    private static GeometrySink tinted(GeometrySink sink, float r, float g, float b) {
        // A unit tint returns the sink itself, so no wrapper or per-vertex rounding is added.
        if (r == 1f && g == 1f && b == 1f) return sink;
        return new GeometrySink() {
            @Override
            public void emit(RenderType type, Emitter body) {
                sink.emit(type, (pose, consumer) -> body.accept(pose, new Tint(consumer, r, g, b)));
            }

            @Override
            public void emitBlockModel(RenderType type, BlockState state, int light, int overlay) {
                // Block models pass through untinted.
                sink.emitBlockModel(type, state, light, overlay);
            }
        };
    }

    /**
     * Multiplies color on the emitting side; used on the live-build and replay
     * paths, where the geometry is re-emitted per call.
     */
    private record Tint(VertexConsumer delegate, float r, float g, float b) implements VertexConsumer {
        @Override
        public VertexConsumer setColor(int r, int g, int b, int a) {
            // Channels scale and round: red 200 with tint 0.5 becomes 100. Alpha passes unchanged.
            delegate.setColor(Math.round(r * this.r), Math.round(g * this.g),
                    Math.round(b * this.b), a);
            return this;
        }

        @Override
        public VertexConsumer setColor(int argb) {
            // Unpacks ARGB; the unsigned shift keeps alpha in 0 to 255, so 0x80FF0000 gives alpha
            // 128 and red 255.
            return setColor((argb >> 16) & 0xFF, (argb >> 8) & 0xFF, argb & 0xFF, argb >>> 24);
        }

        @Override
        public VertexConsumer setLineWidth(float width) {
            delegate.setLineWidth(width);
            return this;
        }

        @Override
        public VertexConsumer addVertex(float x, float y, float z) {
            delegate.addVertex(x, y, z);
            return this;
        }

        @Override
        public VertexConsumer setUv(float u, float v) {
            delegate.setUv(u, v);
            return this;
        }

        @Override
        public VertexConsumer setUv1(int u, int v) {
            delegate.setUv1(u, v);
            return this;
        }

        @Override
        public VertexConsumer setUv2(int u, int v) {
            delegate.setUv2(u, v);
            return this;
        }

        @Override
        public VertexConsumer setNormal(float x, float y, float z) {
            delegate.setNormal(x, y, z);
            return this;
        }
    }

    /** One queued buffer draw; returns to the pool after the flush. */
    private static final class Pending {
        private RenderType type;
        private RetainedMesh buffer;
        private final Matrix4f modelView = new Matrix4f();
        private final Matrix3f normal = new Matrix3f();
        private float r = 1f, g = 1f, b = 1f;
        /** Set on the displaced path; the entry then reads the source's rest mesh or one of its displaced copies. */
        private DisplacementPass.Source deformSource;
        private float displacement;
        private int slot;

        RenderType type() { return type; }
        RetainedMesh buffer() { return buffer; }
        Matrix4f modelView() { return modelView; }
        Matrix3f normal() { return normal; }
        float r() { return r; }
        float g() { return g; }
        float b() { return b; }
        DisplacementPass.Source deformSource() { return deformSource; }
        float displacement() { return displacement; }
        int slot() { return slot; }
    }

    private static final ArrayDeque<Pending> PENDING_POOL =
            new ArrayDeque<>();

    private static Pending pending(RenderType type, RetainedMesh buffer, PoseStack.Pose pose,
            float r, float g, float b) {
        // Reuses the most recently returned entry; a new one is made only when the pool is empty.
        Pending entry = PENDING_POOL.pollLast();
        if (entry == null) entry = new Pending();
        entry.type = type;
        entry.buffer = buffer;
        // Snapshot both matrices immediately; the caller's PoseStack keeps changing.
        entry.modelView.set(RenderSystem.getModelViewStack()).mul(pose.pose());
        entry.normal.set(pose.normal());
        entry.r = r;
        entry.g = g;
        entry.b = b;
        // Pooled entries may carry a previous source, displacement and slot. They are reset here,
        // and the caller sets them afterwards.
        entry.deformSource = null;
        entry.displacement = 0;
        entry.slot = 0;
        return entry;
    }

    /** Clears a queue's references and returns the entries to the pool. */
    private static void recycle(List<Pending> queue) {
        for (Pending entry : queue) {
            // References are dropped so pooled entries do not keep freed meshes or sources
            // reachable.
            entry.type = null;
            entry.buffer = null;
            entry.deformSource = null;
            PENDING_POOL.add(entry);
        }
        queue.clear();
    }

    /** Buffer-drawn geometry awaiting the frame-boundary flush. */
    private static final List<Pending> DEFERRED = new ArrayList<>();
    /** Sources deferred this frame, displaced at the flush and ended after it. */
    private static final List<DisplacementPass.Source> FEEDBACK_SOURCES = new ArrayList<>();
    /** Opaque deferred draws, flushed before {@link #DEFERRED}. */
    private static final List<Pending> OPAQUE_DEFERRED = new ArrayList<>();
    private static boolean deferralAvailable = true;

    public static void setDeferralAvailable(boolean available) {
        deferralAvailable = available;
    }


    /** Draws a run of entries sharing a render type as one batch, then clears it. */
    private static void flushBatch(RenderType type, List<RetainedMesh.Entry> batch) {
        // A null type means nothing has been gathered yet; the batch is cleared in every case.
        if (type != null && !batch.isEmpty()) {
            RetainedMesh.drawBatch(type, batch);
        }
        batch.clear();
    }

    /** The normal matrix for lighting, or null while the unturned-lights fault is staged. */
    private static Matrix3f lightsTurnedBy(Matrix3f normal) {
        return RigStaging.fault("unturned-lights") ? null : normal;
    }


    /**
     * Draws the frame's deferred geometry and clears the queues; retired entries
     * are freed afterwards.
     */
    public static void flushDeferred() {
        // Frames are counted whether or not anything deferred this frame.
        displacementFrames++;
        displacementValueTotal += FRAME_DISPLACEMENTS.size();
        FRAME_DISPLACEMENTS.clear();
        // An early return leaves no retired entry behind. RETIRED is filled only while DEFERRED
        // holds a draw, and DEFERRED is emptied only here and in invalidateAll, which frees
        // RETIRED itself.
        if (DEFERRED.isEmpty() && OPAQUE_DEFERRED.isEmpty()) return;

        long startedAt = System.nanoTime();
        Object previousPhase = IrisCompat.enterBlockEntityPhase();
        try {
            // The displacement pass runs before the draws that read its output.
            if (!FEEDBACK_SOURCES.isEmpty()) {
                DisplacementPass.displaceAll(FEEDBACK_SOURCES);
            }
            {
                RenderType batchType = null;
                List<RetainedMesh.Entry> batch = new ArrayList<>();
                for (Pending pending : OPAQUE_DEFERRED) {
                    drawCount++;
                    // Batches are cut at every change of render type, compared by identity, so
                    // queue order sets the batch count; types A, A, B, A give three batches.
                    if (batchType != pending.type()) {
                        flushBatch(batchType, batch);
                        batchType = pending.type();
                    }
                    // Opaque entries carry their displacement as a Z offset; the deferred queue
                    // below passes null instead.
                    batch.add(new RetainedMesh.Entry(pending.buffer(), pending.modelView(),
                            pending.r(), pending.g(), pending.b(), 1f,
                            new Vector3f(0f, 0f, pending.displacement()), 0,
                            lightsTurnedBy(pending.normal())));
                }
                flushBatch(batchType, batch);
            }
            RenderType batchType = null;
            List<RetainedMesh.Entry> batch = new ArrayList<>();
            for (Pending pending : DEFERRED) {
                drawCount++;
                DisplacementPass.Source source = pending.deformSource();
                if (source != null) {
                    // A source closed since queueing is skipped.
                    if (source.isClosed()) continue;
                    // The first displaced draw after a request answers it; probe() clears the flag
                    // so later draws skip it.
                    if (probeRequested) probe(pending);
                    RetainedMesh mesh;
                    int copy;
                    // Displaced sources read the slot's copy; otherwise the rest mesh.
                    if (source.displaced()) {
                        feedbackDraws++;
                        mesh = source.copies();
                        copy = pending.slot();
                    } else {
                        mesh = source.rest;
                        copy = 0;
                    }
                    if (batchType != pending.type()) {
                        flushBatch(batchType, batch);
                        batchType = pending.type();
                    }
                    // Entries drawn from a displacement source are untinted.
                    batch.add(new RetainedMesh.Entry(mesh, pending.modelView(),
                            1f, 1f, 1f, 1f, null, copy, lightsTurnedBy(pending.normal())));
                } else if (pending.buffer() != null) {
                    if (batchType != pending.type()) {
                        flushBatch(batchType, batch);
                        batchType = pending.type();
                    }
                    batch.add(new RetainedMesh.Entry(pending.buffer(), pending.modelView(), pending.r(),
                            pending.g(), pending.b(), 1f, null, 0, lightsTurnedBy(pending.normal())));
                }
            }
            flushBatch(batchType, batch);
        } finally {
            // Cleanup runs even when a draw throws. The queues are emptied so the next frame does
            // not redraw them, and retired entries are freed only after the queues no longer
            // reference them.
            FEEDBACK_SOURCES.forEach(DisplacementPass.Source::endFrame);
            FEEDBACK_SOURCES.clear();
            recycle(OPAQUE_DEFERRED);
            IrisCompat.restorePhase(previousPhase);
            // Counted on every exit.
            drawNanos += System.nanoTime() - startedAt;
            recycle(DEFERRED);
            // Retired entries are freed once their queued draws have been submitted.
            RETIRED.forEach(Baked::close);
            RETIRED.clear();
        }
    }

    /**
     * Draws geometry displaced along +Z. Rigid parts are translated; deforming
     * parts move by their overlay weight.
     *
     * @param displacement blocks along the builder's +Z
     * @param liveBuilder emits the live displaced geometry
     */
    public void renderDisplaced(
            Object key,
            float displacement,
            PoseStack poseStack,
            GeometrySink liveSink,
            BiConsumer<PoseStack, GeometrySink> restBuilder,
            BiConsumer<PoseStack, GeometrySink> liveBuilder) {
        displacedDrawCount++;
        // A set, so equal displacements in one frame count once; the flush adds its size to the
        // running total.
        FRAME_DISPLACEMENTS.add(displacement);
        if (mustBuildLive()) {
            liveBuilder.accept(poseStack, liveSink);
        } else if (!mustReplay() && SoundstageRenderTypes.spiderShaderReady()) {
            // The displacement program moves the vertices while the buffers draw.
            Baked baked = cached(key, Form.BUFFERS, restBuilder);
            // Only nonzero displacements count toward suspensionProgramDraws.
            if (displacement != 0f) programDraws++;
            if (!loggedDisplacedOnGpu) {
                loggedDisplacedOnGpu = true;
                LOGGER.info("Soundstage: driver suspension drawn by the displacement program");
            }
            // The no-travel fault draws at rest.
            pendingDisplacement = RigStaging.fault("no-travel") ? 0f : displacement;
            drawBuffers(baked, poseStack.last());
            // Reset so later drawBuffers calls from render() draw without an offset; the
            // displacement reaches drawBuffers through this static field, not a parameter.
            pendingDisplacement = Float.NaN;
        } else if (mayDefer()) {
            // Rigid geometry queues translated by the displacement.
            Baked split = cached(key, Form.SPLIT, restBuilder);
            deferTranslated(split, poseStack.last(), displacement);
            // Deforming geometry defers under the displacement pass.
            deferDeformed(split, poseStack.last(), displacement);
        } else {
            replay(cached(key, Form.RECORDED, restBuilder), poseStack.last(), liveSink, displacement);
        }
    }

    /** Displacement for the current {@link #drawBuffers} call, or NaN for none. */
    private static float pendingDisplacement = Float.NaN;
    private static boolean loggedDisplacedOnGpu;
    private static long programDraws;

    /** Program draws with a nonzero displacement. */
    public static long suspensionProgramDraws() {
        return programDraws;
    }

    /**
     * Queues the deforming part of each recorded type: through the displacement
     * pass when a source is available, otherwise as an undisplaced rest buffer.
     */
    private static void deferDeformed(Baked baked, PoseStack.Pose pose, float displacement) {
        for (var entry : baked.recorded.entrySet()) {
            List<Vertex> vertices = entry.getValue();
            if (vertices.isEmpty()) continue;
            RenderType type = SoundstageRenderTypes.undisplaced(entry.getKey());
            // Sources and refusals are keyed by the recorded type, while the queued draw uses its
            // undisplaced form.
            if (DisplacementPass.isUsable() && !baked.noDeformSource.contains(entry.getKey())) {
                DisplacementPass.Source source = baked.deformSources.get(entry.getKey());
                if (source == null) {
                    source = uploadDeformSource(type, vertices);
                    // A failed create is remembered, so this entry never asks the pass again and
                    // draws its rest buffer from then on.
                    if (source == null) baked.noDeformSource.add(entry.getKey());
                    else baked.deformSources.put(entry.getKey(), source);
                }
                if (source != null && !source.isClosed()) {
                    // A source reporting hasTravels() is still drawn but does not join the
                    // flush-time displaceAll list.
                    if (!source.hasTravels()) FEEDBACK_SOURCES.add(source);
                    Pending queued = pending(type, null, pose, 1f, 1f, 1f);
                    queued.deformSource = source;
                    queued.displacement = displacement;
                    // The source picks the copy for this displacement.
                    queued.slot = source.slotFor(displacement);
                    DEFERRED.add(queued);
                    continue;
                }
            }
            RetainedMesh rest = baked.restDeforming.get(entry.getKey());
            if (rest == null) {
                rest = uploadRest(type, vertices);
                // A null upload is not remembered, so it is attempted again on the next call.
                if (rest == null) continue;
                baked.restDeforming.put(entry.getKey(), rest);
            }
            DEFERRED.add(pending(type, rest, pose, 1f, 1f, 1f));
        }
    }

    /** Uploads recorded vertices as an undisplaced mesh without overlay. */
    private static RetainedMesh uploadRest(RenderType type, List<Vertex> vertices) {
        return uploadRest(type, vertices, "soundstage rest suspension", 1);
    }

    /**
     * @param copies number of copies to allocate
     */
    private static RetainedMesh uploadRest(RenderType type, List<Vertex> vertices, String label, int copies) {
        ByteBufferBuilder allocation = new ByteBufferBuilder(BAKE_BUFFER_BYTES);
        try {
            BufferBuilder builder = new BufferBuilder(allocation, type.mode(), type.format());
            for (Vertex v : vertices) {
                // Overlay is written as NO_OVERLAY, so the weight held in overlay u is not sampled
                // as an overlay; the weights reach the pass separately.
                builder.addVertex(v.x, v.y, v.z)
                        .setColor(v.r, v.g, v.b, v.a)
                        .setUv(v.u, v.vCoord)
                        .setUv1(NoOverlay.U, NoOverlay.V)
                        .setUv2(v.lightU, v.lightV)
                        .setNormal(v.nx, v.ny, v.nz);
            }
            MeshData mesh = builder.build();
            return mesh == null ? null
                    : RetainedMesh.upload(label, mesh, copies);
        } finally {
            // Freed after upload has copied the data, and also when the build throws.
            allocation.close();
        }
    }

    /** Derives a displacement pass source from one recorded build, or null if the pass refuses it. */
    private static DisplacementPass.Source uploadDeformSource(
            RenderType type, List<Vertex> vertices) {
        // Each vertex's weight is its overlay u out of 255.
        float[] weights = new float[vertices.size()];
        for (int i = 0; i < weights.length; i++) {
            // Overlay u 255 gives weight 1, full travel; 0 gives 0; 128 gives about 0.502. The
            // replay path uses the same scale.
            weights[i] = vertices.get(i).overlayU / 255f;
        }
        // The pass needs the format's stride and position offset.
        VertexFormat format = type.format();
        int positionOffset = format.getOffset(VertexFormatElement.POSITION);
        try {
            // The pass asks for the mesh with a copy count; one copy is labelled as the rest mesh,
            // more as displaced copies.
            return DisplacementPass.create(copies -> {
                RetainedMesh mesh = uploadRest(type, vertices,
                        copies == 1 ? "soundstage rest suspension" : "soundstage displaced suspension", copies);
                if (mesh == null) throw new IllegalStateException("no deforming vertices to upload");
                return mesh;
            }, weights, format.getVertexSize(), positionOffset);
        } catch (Throwable t) {
            LOGGER.warn("Soundstage: could not hand a suspension to the displacement pass; it is drawn at rest", t);
            return null;
        }
    }

    // Deformed re-bake telemetry; nothing is re-baked here, so these stay zero.

    public static long deformedBuilds() {
        return 0;
    }

    public static long deformedVertices() {
        return 0;
    }

    public static long deformedNanos() {
        return 0;
    }

    /** Distinct displacement values seen since the last flush. */
    private static final Set<Float> FRAME_DISPLACEMENTS = new HashSet<>();
    /** Frames flushed. */
    private static long displacementFrames;
    /** Sum of per-frame distinct displacement values. */
    private static long displacementValueTotal;

    /** Average distinct displacement values per frame. */
    public static double displacementValuesPerFrame() {
        // Frames with 2, 1 and 0 distinct values average 1.0; the result is 0 before any flush.
        return displacementFrames == 0 ? 0 : (double) displacementValueTotal / displacementFrames;
    }
    // --- suspension feedback telemetry --------------------------------------------
    /** Calls to renderDisplaced. */
    private static long displacedDrawCount;
    /** Set by the command thread, consumed by the next deferred displaced draw. */
    private static volatile boolean probeRequested;
    private static volatile float[] probeResult;

    /** Calls to renderDisplaced; zero means the draw code never reached it. */
    public static long displacedDraws() {
        return displacedDrawCount;
    }
    /** Deferred draws that read their displaced vertices this session. */
    private static long feedbackDraws;

    // --- instrumentation ---------

    private static long bakeCount;
    private static long drawCount;
    private static long meshDrawCount;
    private static long drawNanos;

    private static long replayCount;
    private static long replayVertexCount;
    private static long replayNanos;

    /** Overlay u of a vertex carrying the full displacement weight. */
    private static final int RIGID_WEIGHT = 0xFF;

    private void drawBuffers(Baked baked, PoseStack.Pose pose) {
        long startedAt = System.nanoTime();
        meshDrawCount++;
        // Combines the current model-view with the pose now, since this path draws immediately.
        // DRAW_MATRIX is shared scratch, valid only during this call.
        Matrix4f modelView = DRAW_MATRIX.set(RenderSystem.getModelViewMatrix()).mul(pose.pose());
        // A pending displacement offsets the draw along Z.
        Vector3f offset = Float.isNaN(pendingDisplacement)
                ? null : DISPLACEMENT.set(0, 0, pendingDisplacement);
        for (var entry : baked.buffers.entrySet()) {
            // Each buffer draws as drawnAs(type), which may differ from the type it was baked
            // under.
            RenderType type = SoundstageRenderTypes.drawnAs(entry.getKey());
            drawCount++;
            entry.getValue().draw(type, modelView, 1f, 1f, 1f, 1f, offset, 0, lightsTurnedBy(pose.normal()));
        }
        drawNanos += System.nanoTime() - startedAt;
    }

    private void replay(Baked baked, PoseStack.Pose pose, GeometrySink liveSink) {
        replay(baked, pose, liveSink, Float.NaN);
    }

    /** Replay time is counted even when the replay throws. */
    private void replay(Baked baked, PoseStack.Pose pose, GeometrySink liveSink,
            float displacement) {
        meshDrawCount++;
        replayCount++;
        long startedAt = System.nanoTime();
        try {
            replayBody(baked, pose, liveSink, displacement);
        } finally {
            replayNanos += System.nanoTime() - startedAt;
        }
    }

    /**
     * @param displacement blocks along builder +Z, or {@link Float#NaN} for the original geometry
     */
    private void replayBody(Baked baked, PoseStack.Pose pose, GeometrySink liveSink,
            float displacement) {
        boolean displaced = !Float.isNaN(displacement);
        // Each vertex moves by its overlay u weight out of 255.
        float perWeight = displaced ? displacement / 255f : 0f;
        boolean unturned = RigStaging.fault("unturned-lights");
        for (var entry : baked.recorded.entrySet()) {
            List<Vertex> vertices = entry.getValue();
            if (vertices.isEmpty()) continue;
            replayVertexCount += vertices.size();
            // Displaced replays draw as the undisplaced type.
            RenderType type = displaced
                    ? SoundstageRenderTypes.undisplaced(entry.getKey())
                    : entry.getKey();
            liveSink.emit(type, (emitPose, consumer) -> {
                // NaN never compares equal, so the first vertex always transforms its normal.
                float lastNx = Float.NaN;
                float lastNy = Float.NaN;
                float lastNz = Float.NaN;
                for (Vertex v : vertices) {
                    // Displaced vertices drop their overlay because overlay u holds the weight;
                    // undisplaced replays keep the recorded overlay.
                    consumer.addVertex(emitPose.pose(), v.x, v.y, v.z + v.overlayU * perWeight)
                            .setColor(v.r, v.g, v.b, v.a)
                            .setUv(v.u, v.vCoord)
                            .setUv1(displaced ? NoOverlay.U : v.overlayU,
                                    displaced ? NoOverlay.V : v.overlayV)
                            .setUv2(v.lightU, v.lightV);
                    // Transform only when the normal changes.
                    if (v.nx != lastNx || v.ny != lastNy || v.nz != lastNz) {
                        // Under the unturned-lights staging the recorded normal is used as is.
                        if (unturned) {
                            REPLAY_NORMAL.set(v.nx, v.ny, v.nz);
                        } else {
                            emitPose.transformNormal(v.nx, v.ny, v.nz, REPLAY_NORMAL);
                        }
                        lastNx = v.nx;
                        lastNy = v.ny;
                        lastNz = v.nz;
                    }
                    // REPLAY_NORMAL carries the last transformed normal across vertices that share
                    // it, so nothing else may write it during this loop.
                    consumer.setNormal(REPLAY_NORMAL.x(), REPLAY_NORMAL.y(), REPLAY_NORMAL.z());
                }
            });
        }
    }

    /** Issued on the command thread; the next deferred displaced draw probes and publishes the answer. */
    public static void requestSuspensionProbe() {
        // Cleared first, so a reader sees null until the new probe answers; both fields are
        // volatile for the command thread.
        probeResult = null;
        probeRequested = true;
    }

    /** The last probe's {requested, applied, displaced, vertices}, or null if none has run. */
    public static float[] suspensionProbe() {
        return probeResult;
    }

    private static void probe(Pending pending) {
        // Cleared before probing so only one draw answers a request, even if the probe throws.
        probeRequested = false;
        try {
            DisplacementPass.Probe answer = DisplacementPass.probe(
                    pending.deformSource(), pending.slot(), pending.displacement());
            probeResult = new float[] { answer.requested(), answer.applied(),
                    answer.displaced() ? 1f : 0f, answer.vertices() };
        } catch (Throwable t) {
            LOGGER.warn("Soundstage: the suspension probe failed", t);
            // On failure the applied value is NaN and the rest zero, which a reader can tell apart
            // from a real answer.
            probeResult = new float[] { pending.displacement(), Float.NaN, 0f, 0f };
        }
    }

    public static long feedbackDraws() {
        return feedbackDraws;
    }

    public static long feedbackPasses() {
        return DisplacementPass.passes();
    }

    public static long feedbackNanos() {
        return DisplacementPass.passNanos();
    }

    public static void setSuspensionFeedback(boolean enabled) {
        DisplacementPass.setEnabled(enabled);
    }

    public static long bakes() {
        return bakeCount;
    }

    public static long draws() {
        return drawCount;
    }

    public static long drawNanos() {
        return drawNanos;
    }

    /** Calls to drawBuffers and replay. */
    public static long meshDraws() {
        return meshDrawCount;
    }

    public static long drawCount() {
        return drawCount;
    }

    public static long replayNanos() {
        return replayNanos;
    }

    public static long replays() {
        return replayCount;
    }

    public static long replayedVertices() {
        return replayVertexCount;
    }

    private Baked bake(BiConsumer<PoseStack, GeometrySink> builder, Form form) {
        bakeCount++;
        Baked baked = new Baked();
        PoseStack scratch = new PoseStack();
        if (form == Form.RECORDED) {
            GeometrySink recordingSink = new GeometrySink() {
                @Override
                public void emit(RenderType type, Emitter body) {
                    // Repeated emits of one type append to the same list, in emit order.
                    body.accept(
                            scratch.last(),
                            new Recorder(baked.recorded.computeIfAbsent(type, t -> new ArrayList<>())));
                }

                @Override
                public void emitBlockModel(
                        RenderType type, BlockState state,
                        int light, int overlay) {
                    // Block models are rejected while baking, so builders cached here must emit
                    // through emit() only.
                    throw new UnsupportedOperationException(
                            "Baked block models are not cached static geometry.");
                }
            };
            // Counted in try/finally so a throwing builder does not leave every later cached
            // render building live.
            baking++;
            try {
                builder.accept(scratch, recordingSink);
            } finally {
                baking--;
            }
            return baked;
        }
        Map<RenderType, BakeBuilder> active = new LinkedHashMap<>();
        try {
            GeometrySink bakingSink = new GeometrySink() {
                @Override
                public void emit(RenderType type, Emitter body) {
                    VertexConsumer buffer = active
                            .computeIfAbsent(type, BakeBuilder::new)
                            .consumer();
                    // The split form sends rigid quads to the buffer and records the rest.
                    if (form == Form.SPLIT) {
                        QuadSplitter splitter = new QuadSplitter(
                                buffer, baked.recorded.computeIfAbsent(type, t -> new ArrayList<>()));
                        body.accept(scratch.last(), splitter);
                        // Each emit gets its own splitter, so a quad must be complete within one
                        // emit call.
                        splitter.finish();
                    } else {
                        body.accept(scratch.last(), buffer);
                    }
                }

                @Override
                public void emitBlockModel(
                        RenderType type, BlockState state,
                        int light, int overlay) {
                    throw new UnsupportedOperationException(
                            "Baked block models are not cached static geometry.");
                }
            };
            baking++;
            try {
                builder.accept(scratch, bakingSink);
            } finally {
                baking--;
            }
            for (var entry : active.entrySet()) {
                // A type that received no vertices, such as a split type whose quads were all
                // recorded, builds null and gets no buffer.
                MeshData mesh = entry.getValue().build();
                if (mesh == null) continue;
                baked.buffers.put(entry.getKey(), RetainedMesh.upload("soundstage static mesh", mesh));
            }
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("StaticMesh bake {} split across {} render types: {}",
                        bakeCount, baked.buffers.size(), baked.buffers.keySet());
            }
        } finally {
            // Frees every staging allocation after upload, or when the builder throws before
            // upload.
            active.values().forEach(BakeBuilder::close);
        }
        return baked;
    }

    public void close() {
        // Entries still read by a queued draw wait in RETIRED until the flush. The mesh stays in
        // LIVE and can cache again.
        for (Baked baked : cache.values()) retire(baked);
        cache.clear();
    }

    /** One recorded vertex. */
    private static final class Vertex {
        float x, y, z;
        /**
         * Defaults to opaque white with zero overlay and light, so attributes a builder never sets
         * record as those values.
         */
        int r = 255, g = 255, b = 255, a = 255;
        float u, vCoord;
        int overlayU, overlayV;
        int lightU, lightV;
        float nx, ny, nz;
    }

    /**
     * Groups vertices into quads: a quad whose four vertices all carry the full
     * weight goes to the buffer without overlay; any other quad is recorded for
     * deformation.
     */
    private static final class QuadSplitter implements VertexConsumer {
        private final VertexConsumer buffer;
        private final List<Vertex> recorded;
        private final Vertex[] quad = new Vertex[4];
        private int held;

        QuadSplitter(VertexConsumer buffer, List<Vertex> recorded) {
            this.buffer = buffer;
            this.recorded = recorded;
        }

        @Override
        public VertexConsumer addVertex(float x, float y, float z) {
            // The previous quad is flushed only when a fifth vertex starts, not when the fourth
            // arrives. The fourth vertex's color, uv, overlay and normal are set after its
            // addVertex call, so flushing earlier would emit it half filled.
            if (held == 4) flush();
            // Each vertex is a new object, so the four handed to the recorded list keep their
            // values when the quad slots are reused.
            Vertex vertex = new Vertex();
            vertex.x = x;
            vertex.y = y;
            vertex.z = z;
            quad[held++] = vertex;
            return this;
        }

        /**
         * Valid only after addVertex. A setter called before the first vertex indexes -1 and
         * throws.
         */
        private Vertex current() {
            return quad[held - 1];
        }

        /**
         * Called once per emit, so a quad cannot span two emit calls; one to three leftover
         * vertices are lost.
         */
        void finish() {
            // An incomplete trailing quad is dropped.
            if (held == 4) flush();
        }

        private void flush() {
            held = 0;
            boolean rigid = true;
            for (Vertex v : quad) {
                // A full-weight vertex moves by the whole displacement. A quad whose four vertices
                // all weigh 255 therefore moves exactly as the translated buffer does and needs no
                // per-vertex work. One lower weight sends the whole quad to the recording.
                if (v.overlayU != RIGID_WEIGHT) {
                    rigid = false;
                    break;
                }
            }
            if (!rigid) {
                Collections.addAll(recorded, quad);
                return;
            }
            for (Vertex v : quad) {
                buffer.addVertex(v.x, v.y, v.z)
                        .setColor(v.r, v.g, v.b, v.a)
                        .setUv(v.u, v.vCoord)
                        .setUv1(NoOverlay.U, NoOverlay.V)
                        .setUv2(v.lightU, v.lightV)
                        .setNormal(v.nx, v.ny, v.nz);
            }
        }

        @Override
        public VertexConsumer setColor(int r, int g, int b, int a) {
            Vertex v = current();
            v.r = r;
            v.g = g;
            v.b = b;
            v.a = a;
            return this;
        }

        @Override
        public VertexConsumer setColor(int argb) {
            return setColor((argb >> 16) & 0xFF, (argb >> 8) & 0xFF, argb & 0xFF, argb >>> 24);
        }

        @Override
        public VertexConsumer setUv(float u, float v) {
            current().u = u;
            current().vCoord = v;
            return this;
        }

        @Override
        public VertexConsumer setUv1(int u, int v) {
            current().overlayU = u;
            current().overlayV = v;
            return this;
        }

        @Override
        public VertexConsumer setUv2(int u, int v) {
            current().lightU = u;
            current().lightV = v;
            return this;
        }

        @Override
        public VertexConsumer setNormal(float x, float y, float z) {
            current().nx = x;
            current().ny = y;
            current().nz = z;
            return this;
        }

        @Override
        public VertexConsumer setLineWidth(float width) {
            // Line width is neither recorded nor forwarded.
            return this;
        }
    }

    /** Records every emitted vertex for later replay. */
    private static final class Recorder implements VertexConsumer {
        private final List<Vertex> vertices;
        private Vertex current;

        Recorder(List<Vertex> vertices) {
            this.vertices = vertices;
        }

        @Override
        public VertexConsumer addVertex(float x, float y, float z) {
            current = new Vertex();
            current.x = x;
            current.y = y;
            current.z = z;
            vertices.add(current);
            return this;
        }

        @Override
        public VertexConsumer setColor(int r, int g, int b, int a) {
            // Setters assume addVertex came first; before it, current is null.
            current.r = r;
            current.g = g;
            current.b = b;
            current.a = a;
            return this;
        }

        @Override
        public VertexConsumer setColor(int argb) {
            return setColor((argb >> 16) & 0xFF, (argb >> 8) & 0xFF, argb & 0xFF, argb >>> 24);
        }

        @Override
        public VertexConsumer setUv(float u, float v) {
            current.u = u;
            current.vCoord = v;
            return this;
        }

        @Override
        public VertexConsumer setUv1(int u, int v) {
            current.overlayU = u;
            current.overlayV = v;
            return this;
        }

        @Override
        public VertexConsumer setUv2(int u, int v) {
            current.lightU = u;
            current.lightV = v;
            return this;
        }

        @Override
        public VertexConsumer setNormal(float x, float y, float z) {
            current.nx = x;
            current.ny = y;
            current.nz = z;
            return this;
        }

        @Override
        public VertexConsumer setLineWidth(float width) {
            return this;
        }
    }
}
