package dev.calbevel.armalib.platform;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import dev.calbevel.armalib.platform.block.LoadAware;
import dev.calbevel.armalib.platform.block.SaveView;

import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import net.fabricmc.loader.impl.launch.Host;
import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.TagValueInput;
import net.minecraft.world.level.storage.TagValueOutput;

import org.junit.jupiter.api.Test;

class BlockEntityTest {

    @Test
    void saveViewRoundTripsEveryStoredType() {
        TagValueOutput out = TagValueOutput.createWithContext(ProblemReporter.DISCARDING, RegistryAccess.EMPTY);
        SaveView.Writer w = SaveView.writer(out);
        UUID owner = UUID.randomUUID();
        w.putInt("i", 7);
        w.putBoolean("b", true);
        w.putString("s", "text");
        w.putLong("l", 1L << 40);
        w.putFloat("f", 2.5f);
        w.putStringList("list", List.of("a", "b"));
        w.putUuid("u", owner);
        SaveView.Reader r = read(out.buildResult());
        assertEquals(List.of(7, true, "text", 1L << 40, 2.5f, List.of("a", "b"), owner, 1L << 40, "text"),
                List.of(r.getInt("i", 0), r.getBoolean("b", false), r.getString("s", ""), r.getLong("l", 0),
                        r.getFloat("f", 0), r.getStringList("list"), r.getUuid("u"), r.getLongOrNull("l"),
                        r.getStringOrNull("s")));
    }

    @Test
    void absentKeysGiveDefaultsOrNull() {
        SaveView.Reader r = read(new CompoundTag());
        assertEquals(List.of(3, true, "d", 4L, 5f, List.of()), List.of(r.getInt("x", 3), r.getBoolean("x", true),
                r.getString("x", "d"), r.getLong("x", 4), r.getFloat("x", 5), r.getStringList("x")));
        assertNull(r.getUuid("x"));
        assertNull(r.getLongOrNull("x"));
        assertNull(r.getStringOrNull("x"));
    }

    @Test
    void loadAwareHearsTheJoinOnBothSides() {
        Host host = Host.start();
        Probe.LOADS.clear();
        host.serverLevel().setBlock(Probe.POS, Probe.BLOCK.defaultBlockState(), Block.UPDATE_ALL);
        host.tick();
        assertEquals(List.of("server", "client"), Probe.LOADS);
    }

    private static SaveView.Reader read(CompoundTag tag) {
        return SaveView.reader(TagValueInput.create(ProblemReporter.DISCARDING, RegistryAccess.EMPTY, tag));
    }

    /** A block whose block entity notes each {@link LoadAware#onLoad} by side. */
    static final class Probe extends Block implements EntityBlock {
        static final List<String> LOADS = new CopyOnWriteArrayList<>();
        static final Probe BLOCK = new Probe();
        static final BlockEntityType<Entity> TYPE = new BlockEntityType<>(Entity::new, Set.of(BLOCK));
        static final BlockPos POS = new BlockPos(2, 64, 2);

        private Probe() {
            super(BlockBehaviour.Properties.of());
        }

        @Override
        public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
            return new Entity(pos, state);
        }

        static final class Entity extends BlockEntity implements LoadAware {
            Entity(BlockPos pos, BlockState state) {
                super(TYPE, pos, state);
            }

            @Override
            public void onLoad() {
                LOADS.add(level.isClientSide() ? "client" : "server");
            }
        }
    }
}
