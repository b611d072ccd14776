// Stand-in for Iris's PipelineManager.
package net.irisshaders.iris.pipeline;

import net.irisshaders.iris.api.v0.IrisApi;

/** Holds the world rendering pipeline of the loaded pack. */
public class PipelineManager {
    private final WorldRenderingPipeline pipeline = new WorldRenderingPipeline() {
        private WorldRenderingPhase phase = WorldRenderingPhase.NONE;

        @Override
        public WorldRenderingPhase getPhase() {
            return phase;
        }

        @Override
        public void setPhase(WorldRenderingPhase phase) {
            this.phase = phase;
        }
    };

    /** The pipeline, or null without a pack. */
    public WorldRenderingPipeline getPipelineNullable() {
        return IrisApi.getInstance().isShaderPackInUse() ? pipeline : null;
    }
}
