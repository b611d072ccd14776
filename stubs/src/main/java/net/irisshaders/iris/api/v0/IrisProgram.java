// Stand-in for Iris's IrisProgram: the shader-pack programs a pipeline can be drawn with (those the mod assigns).
package net.irisshaders.iris.api.v0;

/** A shader-pack program. */
public enum IrisProgram {
    ENTITIES_TRANSLUCENT
}
