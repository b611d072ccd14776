// Stand-in for Iris's WorldRenderingPipeline: the pack's pipeline and the phase of the level render it is in.
package net.irisshaders.iris.pipeline;

/** A pack's world rendering. */
public interface WorldRenderingPipeline {
    WorldRenderingPhase getPhase();

    void setPhase(WorldRenderingPhase phase);
}
