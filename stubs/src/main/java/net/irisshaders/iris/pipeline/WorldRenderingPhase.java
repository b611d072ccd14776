// Stand-in for Iris's WorldRenderingPhase.
package net.irisshaders.iris.pipeline;

/** A phase of the level render. */
public enum WorldRenderingPhase {
    NONE,
    BLOCK_ENTITIES
}
