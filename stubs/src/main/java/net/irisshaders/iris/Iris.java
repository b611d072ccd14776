// Stand-in for Iris's Iris.
package net.irisshaders.iris;

import net.irisshaders.iris.pipeline.PipelineManager;

/** The shader-pack mod. */
public class Iris {
    private static final PipelineManager PIPELINES = new PipelineManager();

    public static PipelineManager getPipelineManager() {
        return PIPELINES;
    }
}
