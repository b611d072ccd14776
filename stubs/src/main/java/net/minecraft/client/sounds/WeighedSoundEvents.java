// Stand-in for Minecraft's WeighedSoundEvents.
package net.minecraft.client.sounds;

import net.minecraft.client.resources.sounds.Sound;
import net.minecraft.resources.Identifier;

public class WeighedSoundEvents {
    public WeighedSoundEvents(Identifier location, String subtitle) {}
    /**
     * Discards added sounds, unlike Minecraft.
     */
    public void addSound(Sound sound) {}
}
