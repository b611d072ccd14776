// Stand-in for Minecraft's Parrot: parties while a record plays within 3.46 blocks of it.
package net.minecraft.world.entity.animal.parrot;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

public class Parrot extends Mob {
    private @Nullable BlockPos jukebox;
    private boolean partyParrot;

    public Parrot(EntityType<? extends Parrot> type, Level level) {
        super(type, level);
    }

    public void setRecordPlayingNearby(BlockPos pos, boolean playing) {
        jukebox = pos;
        partyParrot = playing;
    }

    public boolean isPartyParrot() {
        return partyParrot;
    }

    @Override
    public void tick() {
        super.tick();
        if (jukebox == null || !jukebox.closerToCenterThan(position(), 3.46)) {
            partyParrot = false;
            jukebox = null;
        }
    }
}
