// Stand-in for Minecraft's Allay.
package net.minecraft.world.entity.animal.allay;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public class Allay extends Mob {
    private BlockPos jukeboxPos;
    public Allay(EntityType<? extends Allay> type, Level level) { super(type, level); }
    public void setJukeboxPlaying(BlockPos pos, boolean playing) { if (playing) jukeboxPos = pos; else if (pos.equals(jukeboxPos)) jukeboxPos = null; }
    public boolean isDancing() { return jukeboxPos != null; }
    /**
     * Stops by distance alone, while Minecraft also stops once the block is no longer a jukebox.
     */
    @Override public void tick() { if (jukeboxPos != null && !jukeboxPos.closerToCenterThan(position(), 10)) jukeboxPos = null; }
}
