// Stand-in for Iris's WorldRenderingPipeline.
package net.irisshaders.iris.pipeline;

/** A pack's world rendering. */
public interface WorldRenderingPipeline {
    WorldRenderingPhase getPhase();

    void setPhase(WorldRenderingPhase phase);
}
