package dev.calbevel.armalib.platform.impl;

import dev.calbevel.armalib.platform.client.event.Event;
import dev.calbevel.armalib.platform.client.event.LevelRenderEvents;

import net.minecraft.client.Camera;

import org.joml.Matrix4f;
import org.joml.Matrix4fc;

/** Carries the frame the level renderer began into the level render events it fires. */
public final class LevelRenderHooks {
    private LevelRenderHooks() {}

    /**
     * Copied into fields rather than kept by reference, so the frame's matrices stay fixed even if
     * the renderer later changes the ones it passed.
     */
    private static final Matrix4f VIEW_ROTATION = new Matrix4f();
    private static final Matrix4f PROJECTION = new Matrix4f();

    /** Captures the frame's matrices at the start of the level render. */
    public static void begin(Camera camera, Matrix4fc viewRotation, Matrix4fc projection) {
        VIEW_ROTATION.set(viewRotation);
        PROJECTION.set(projection);
        SceneLights.beginFrame();
    }

    /** Fires {@code event} with the frame's context, each listener getting its own copy of the matrices. */
    public static void fire(Event<LevelRenderEvents.Listener> event) {
        // Each listener gets fresh copies, so changes one listener makes to its matrices never
        // reach the next. Before any begin, both matrices are identity.
        event.fire(listener -> listener.onRender(new LevelRenderEvents.Context(new Matrix4f(VIEW_ROTATION),
                new Matrix4f(PROJECTION))));
    }
}
