// Stand-in for Minecraft's WeighedSoundEvents: the sounds one sound event can play, picked by weight.
package net.minecraft.client.sounds;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.resources.sounds.Sound;
import net.minecraft.resources.Identifier;
import net.minecraft.util.RandomSource;

public class WeighedSoundEvents {
    private final Identifier location;
    private final String subtitle;
    private final List<Sound> list = new ArrayList<>();

    public WeighedSoundEvents(Identifier location, String subtitle) {
        this.location = location;
        this.subtitle = subtitle;
    }

    public void addSound(Sound sound) {
        list.add(sound);
    }

    public int getWeight() {
        return list.stream().mapToInt(Sound::getWeight).sum();
    }

    public Sound getSound(RandomSource random) {
        int total = getWeight();
        if (total <= 0) return null;
        int pick = random.nextInt(total);
        for (Sound sound : list) {
            pick -= sound.getWeight();
            if (pick < 0) return sound;
        }
        return null;
    }
}
