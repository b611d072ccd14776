// Stand-in for Minecraft's Sound.
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.Identifier;
import net.minecraft.util.valueproviders.SampledFloat;

public class Sound {
    /**
     * Ignores every argument, unlike Minecraft.
     */
    public Sound(Identifier location, SampledFloat volume, SampledFloat pitch, int weight, Type type, boolean stream,
                 boolean preload, int attenuationDistance) {}
    public enum Type { SOUND_EVENT }
}
