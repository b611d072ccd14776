// Stand-in for Blaze3D's ScissorState.
package com.mojang.blaze3d.systems;

public record ScissorState(boolean enabled, int x, int y, int width, int height) {}
