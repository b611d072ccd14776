// Stand-in for Minecraft's Allay: dances while a jukebox plays within 10 blocks of it.
package net.minecraft.world.entity.animal.allay;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

public class Allay extends Mob {
    private @Nullable BlockPos jukeboxPos;
    private boolean dancing;

    public Allay(EntityType<? extends Allay> type, Level level) {
        super(type, level);
    }

    public void setJukeboxPlaying(BlockPos pos, boolean playing) {
        if (playing) {
            jukeboxPos = pos;
            dancing = true;
        } else if (pos.equals(jukeboxPos) || jukeboxPos == null) {
            jukeboxPos = null;
            dancing = false;
        }
    }

    public boolean isDancing() {
        return dancing;
    }

    @Override
    public void tick() {
        super.tick();
        if (jukeboxPos == null || !jukeboxPos.closerToCenterThan(position(), 10)) {
            jukeboxPos = null;
            dancing = false;
        }
    }
}
