package dev.calbevel.armalib.platform.client.event;

import org.joml.Matrix4f;

/** Points in the level render that listeners can draw at. */
public final class LevelRenderEvents {
    private LevelRenderEvents() {}

    /** Fired once the frame's block entities are drawn. */
    public static final Event<Listener> AFTER_BLOCK_ENTITIES = new Event<>();
    /** Fired at the end of the level render. */
    public static final Event<Listener> AFTER_LEVEL = new Event<>();

    /**
     * Both render points use one listener type, so a listener can be registered at either.
     */
    public interface Listener {
        void onRender(Context context);
    }

    /** The frame being drawn: its view rotation ({@code modelView}) and projection. */
    public record Context(Matrix4f modelView, Matrix4f projection) {}
}
