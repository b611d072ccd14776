// Stand-in for Minecraft's Parrot.
package net.minecraft.world.entity.animal.parrot;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public class Parrot extends Mob {
    private BlockPos jukebox;
    public Parrot(EntityType<? extends Parrot> type, Level level) { super(type, level); }
    public void setRecordPlayingNearby(BlockPos pos, boolean playing) { jukebox = playing ? pos : null; }
    public boolean isPartyParrot() { return jukebox != null; }
    /**
     * Distance only, while Minecraft also ends the party once the block is no longer a jukebox.
     */
    @Override public void tick() { if (jukebox != null && !jukebox.closerToCenterThan(position(), 3.46)) jukebox = null; }
}
