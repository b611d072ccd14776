package com.callaza.soundstage.block;

import com.callaza.soundstage.audio.SpeakerAudience;
import com.callaza.soundstage.audio.video.ScreenDisplays;
import com.callaza.soundstage.core.video.DisplayLayout;
import com.callaza.soundstage.core.video.EpochCache;
import com.callaza.soundstage.registry.ModBlockEntities;
import com.callaza.soundstage.util.WorldAccess;

import dev.calbevel.armalib.platform.block.LoadAware;
import dev.calbevel.armalib.platform.block.SaveView;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jetbrains.annotations.Nullable;

/**
 * A screen cell: it links to a receiver, holds a fit mode and caches the display wall it belongs
 * to.
 */
public class ScreenBlockEntity extends BlockEntity implements LoadAware {
    /**
     * 64 blocks from the cell centre, twice the receiver's audience radius.
     */
    public static final int AUDIENCE_RANGE = 64;

    @Nullable
    private BlockPos receiverPos;

    public enum FitMode { FIT, FILL }
    private FitMode fitMode = FitMode.FIT;

    /**
     * Each side has its own counter, so loads and removals on one side do not invalidate the other
     * side's layouts. Any bump invalidates every cached layout on that side.
     */
    private static final AtomicLong SERVER_LAYOUT_EPOCH = new AtomicLong();
    private static final AtomicLong CLIENT_LAYOUT_EPOCH = new AtomicLong();

    static void bumpEpoch(Level level) {
        (level.isClientSide() ? CLIENT_LAYOUT_EPOCH : SERVER_LAYOUT_EPOCH).incrementAndGet();
    }

    private static long currentEpoch(Level level) {
        return (level.isClientSide() ? CLIENT_LAYOUT_EPOCH : SERVER_LAYOUT_EPOCH).get();
    }

    private final EpochCache<DisplayLayout> displayLayoutCache = new EpochCache<>();

    public ScreenBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.SCREEN_BLOCK_ENTITY.get(), pos, state);
    }

    @Nullable
    public BlockPos getReceiverPos() {
        return receiverPos;
    }

    public void setReceiverPos(@Nullable BlockPos receiverPos) {
        if (Objects.equals(this.receiverPos, receiverPos)) return;
        this.receiverPos = receiverPos;
        setChanged();
        syncToClients();
    }

    public FitMode getFitMode() {
        return fitMode;
    }

    public void setFitMode(FitMode fitMode) {
        if (this.fitMode == fitMode) return;
        this.fitMode = fitMode;
        setChanged();
        syncToClients();
    }

    /** World position of the layout's anchor cell, offset from {@code start}
     *  within the screen's plane. */
    public static BlockPos anchorPosition(BlockPos start, Direction facing, DisplayLayout layout) {
        return start.relative(rightAxis(facing),  layout.anchorCol() - layout.startCol())
                .relative(Direction.UP, layout.anchorRow() - layout.startRow());
    }

    /** The display this block belongs to, found by flood fill from this block
     *  over same-facing screens. Cached per layout epoch and facing.
     *  {@code null} when the block is not in a level. */
    @Nullable
    public DisplayLayout getDisplayLayout() {
        Level currentLevel = level;
        if (currentLevel == null) return null;
        Direction facing = getBlockState().getValue(ScreenBlock.FACING);
        // The epoch sits above the low 3 bits and the facing ordinal (0..5) fills them. For
        // example, epoch 5 facing EAST (ordinal 5) gives 5<<3|5 = 45. A facing change recomputes
        // the layout even without a bump.
        long key = (currentEpoch(currentLevel) << 3) | (facing.ordinal() & 0b111L);
        return displayLayoutCache.get(key,
                () -> findDisplay(currentLevel, getBlockPos(), facing));
    }

    /** Bump the layout epoch when this block entity loads, so cached layouts
     *  are recomputed. */
    @Override
    public void onLoad() {
        // A newly loaded cell may join an existing wall, so every cached layout is recomputed.
        if (level != null) bumpEpoch(level);
    }

    private void syncToClients() {
        if (level != null && !level.isClientSide()) {
            level.sendBlockUpdated(getBlockPos(), getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
        }
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        save(SaveView.writer(output));
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        load(SaveView.reader(input));
    }

    /** Shared writer for {@link #saveAdditional} and {@link #getUpdatePacket}. */
    private void save(SaveView.Writer out) {
        // No key is written when unlinked, and a missing key loads as null.
        if (receiverPos != null) out.putLong("receiverPos", receiverPos.asLong());
        out.putInt("fitMode", fitMode.ordinal());
    }

    /** Shared reader for NBT load and the client-side {@code handleUpdateTag}. */
    private void load(SaveView.Reader in) {
        Long pos = in.getLongOrNull("receiverPos");
        receiverPos = pos == null ? null : BlockPos.of(pos);
        FitMode[] modes = FitMode.values();
        // The ordinal is what gets stored, so reordering FitMode changes what saved values mean.
        // An out-of-range ordinal falls back to FIT.
        int fitOrdinal = in.getInt("fitMode", FitMode.FIT.ordinal());
        fitMode = fitOrdinal >= 0 && fitOrdinal < modes.length ? modes[fitOrdinal] : FitMode.FIT;
    }

    @Override
    @Nullable
    public ClientboundBlockEntityDataPacket getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // Sends the full custom data; unlike the receiver, nothing is stripped.
        return saveCustomOnly(registries);
    }

    public void tick(Level level, BlockPos pos, BlockState state) {
        if (level.isClientSide()) return;
        if (level.getGameTime() % 4 != 0) return;

        ServerLevel serverLevel = (ServerLevel) level;
        publishAudience(serverLevel, pos);

        // Only linked screens publish a display, sized by the wall's height in cells.
        if (receiverPos != null) {
            DisplayLayout layout = getDisplayLayout();
            if (layout != null) {
                ScreenDisplays.publish(serverLevel, pos, layout.heightCells());
            }
        }
    }

    /** Publishes the players within {@link #AUDIENCE_RANGE} as this screen's audience. */
    private void publishAudience(ServerLevel level, BlockPos pos) {
        double rangeSqr = (double) AUDIENCE_RANGE * AUDIENCE_RANGE;
        List<ServerPlayer> listeners = new ArrayList<>();
        for (ServerPlayer player : level.players()) {
            if (player.distanceToSqr(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5) < rangeSqr) {
                listeners.add(player);
            }
        }
        SpeakerAudience.publish(level, pos, listeners);
    }

    @Override
    public void setRemoved() {
        super.setRemoved();
        // Removal may shrink or split a wall, so the epoch is bumped on both sides.
        if (level != null) bumpEpoch(level);
        if (level != null && !level.isClientSide()) {
            SpeakerAudience.forget(level, getBlockPos());
            ScreenDisplays.forget(level, getBlockPos());
        }
    }

    // ---- Static multi-block grid helpers ----
    // A display is a connected set of same-facing ScreenBlocks lying in the
    // monitor's own plane: neighbours along the right axis and along world up/down.

    /** The screen's horizontal axis (screen-left → screen-right). */
    static Direction rightAxis(Direction facing) {
        // For a NORTH-facing screen this is WEST, the right-hand side of a viewer looking at the
        // front.
        return facing.getCounterClockWise();
    }

    /** Same-plane neighbours: sideways in either screen direction, up, and down. */
    static BlockPos[] inPlaneNeighbours(BlockPos pos, Direction facing) {
        Direction right = rightAxis(facing);
        return new BlockPos[] {
                pos.relative(right),
                pos.relative(right.getOpposite()),
                pos.above(),
                pos.below()
        };
    }

    /** Packs a world position into a {@link DisplayLayout} cell: column along the
     *  screen's right axis, row from the world Y. */
    private static long packPos(BlockPos pos, Direction facing) {
        Direction right = rightAxis(facing);
        // The column is the coordinate along the right axis. For right = WEST (-1, 0, 0), column =
        // -x, so columns grow toward screen-right. The row is world Y.
        return DisplayLayout.pack(pos.getX() * right.getStepX() + pos.getZ() * right.getStepZ(),
                pos.getY());
    }

    /**
     * Bounded flood fill of the contiguous same-facing display rooted at
     * {@code start}. Discovery is limited to ±15 cells per axis from the start cell.
     */
    public static DisplayLayout findDisplay(Level level, BlockPos start, Direction facing) {
        long startCell = packPos(start, facing);
        int startCol = DisplayLayout.unpackCol(startCell), startRow = DisplayLayout.unpackRow(startCell);

        Set<BlockPos> visited = new HashSet<>();
        Set<Long> cells = new HashSet<>();
        Deque<BlockPos> frontier = new ArrayDeque<>();
        // The start cell is counted without checking that it holds a screen.
        visited.add(start);
        cells.add(startCell);
        frontier.add(start);
        while (!frontier.isEmpty()) {
            for (BlockPos near : inPlaneNeighbours(frontier.poll(), facing)) {
                // Rejected positions also stay in visited, so each position is checked only once.
                if (!visited.add(near)) continue;
                long cell = packPos(near, facing);
                int col = DisplayLayout.unpackCol(cell), row = DisplayLayout.unpackRow(cell);
                // Cells outside the box are not expanded, so the fill stops at its edge.
                if (Math.abs(col - startCol) > 15 || Math.abs(row - startRow) > 15) continue;
                // Only same-facing screens join; any other facing ends the wall there.
                if (!(WorldAccess.blockEntityIfLoaded(level, near) instanceof ScreenBlockEntity other)
                        || other.getBlockState().getValue(ScreenBlock.FACING) != facing) continue;
                cells.add(cell);
                frontier.add(near);
            }
        }
        return DisplayLayout.of(cells, startCell, 16);
    }

    /** World positions of every cell the layout contains, offset from {@code start}. */
    public static List<BlockPos> memberPositions(BlockPos start, Direction facing, DisplayLayout layout) {
        Direction right = rightAxis(facing);
        List<BlockPos> positions = new ArrayList<>();
        for (int col = 0; col < layout.widthCells(); col++) {
            for (int row = 0; row < layout.heightCells(); row++) {
                if (layout.contains(col, row)) {
                    // Offsets are measured from the layout's start cell, so start must be the
                    // position the layout was found from.
                    positions.add(start.relative(right, col - layout.startCol())
                            .relative(Direction.UP, row - layout.startRow()));
                }
            }
        }
        return positions;
    }

}
