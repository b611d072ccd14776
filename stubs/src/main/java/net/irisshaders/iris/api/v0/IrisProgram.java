// Stand-in for Iris's IrisProgram.
package net.irisshaders.iris.api.v0;

/** A shader-pack program. */
public enum IrisProgram {
    ENTITIES_TRANSLUCENT
}
