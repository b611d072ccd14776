// Stand-in for Blaze3D's CompareOp: depth comparison functions.
package com.mojang.blaze3d.platform;

/** A depth test. */
public enum CompareOp {
    ALWAYS_PASS,
    LESS_THAN_OR_EQUAL
}
