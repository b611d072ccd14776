// Stand-in for Minecraft's SampledFloat.
package net.minecraft.util.valueproviders;

public interface SampledFloat {}
