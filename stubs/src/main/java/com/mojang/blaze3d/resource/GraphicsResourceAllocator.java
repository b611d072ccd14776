// Stand-in for Blaze3D's GraphicsResourceAllocator: hands out frame resources; here nothing is pooled.
package com.mojang.blaze3d.resource;

/** Allocates transient frame resources. */
public interface GraphicsResourceAllocator {
    /** Allocates afresh every time. */
    GraphicsResourceAllocator UNPOOLED = new GraphicsResourceAllocator() {
    };
}
