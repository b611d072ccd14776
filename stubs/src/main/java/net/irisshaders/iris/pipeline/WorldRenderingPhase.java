// Stand-in for Iris's WorldRenderingPhase: which part of the level is being drawn (the phases the mod sets).
package net.irisshaders.iris.pipeline;

/** A phase of the level render. */
public enum WorldRenderingPhase {
    NONE,
    BLOCK_ENTITIES
}
