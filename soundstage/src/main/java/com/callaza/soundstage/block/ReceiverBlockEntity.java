/*
 * Holds the state of one receiver: the current track data and position, the queue, linked speaker
 * positions, volume, loop, shuffle, levelling, lock, playing flag, owner and finish. Every setter
 * goes through changed, which marks the entity for saving and, for settings clients see, pushes a
 * block update; the track and queue are saved but stripped from the client update tag. The static
 * tick, on the server only, first restores a player once per load. It then publishes nearby
 * players every 4 ticks, syncs scheduler metadata every 20, and persists scheduler state into this
 * entity every 100. setRemoved releases the client render cache or the server player and audience.
 */
package com.callaza.soundstage.block;

import com.callaza.soundstage.audio.AudioManager;
import com.callaza.soundstage.audio.AudioManagerState;
import com.callaza.soundstage.audio.SpeakerAudience;
import com.callaza.soundstage.audio.TrackScheduler;
import com.callaza.soundstage.block.speaker.SpeakerFinish;
import com.callaza.soundstage.client.render.StaticMesh;
import com.callaza.soundstage.registry.ModBlockEntities;
import com.callaza.soundstage.registry.ModComponents;

import dev.calbevel.armalib.platform.block.SaveView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentGetter;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jetbrains.annotations.Nullable;

/** The receiver: the queue and playback state its speakers play. */
public class ReceiverBlockEntity extends BlockEntity implements IAudioReceiver {
    /**
     * Client render data; it is closed in setRemoved when the level is client-side.
     */
    public final transient StaticMesh renderCache = new StaticMesh();

    /**
     * Empty means no current track; tick reads this to decide whether to recreate a player after
     * loading.
     */
    private String currentTrackData = "";
    private long currentTrackPosition;
    private final List<String> queueData = new ArrayList<>();
    /**
     * Linked speaker positions, kept free of duplicates by addSpeaker and saved as packed longs.
     */
    private final List<BlockPos> speakers = new ArrayList<>();
    /**
     * Percent, clamped to 0 to 200 both in setVolume and on load.
     */
    private int volume = 100;
    /**
     * Stored as a raw int with no range check here.
     */
    private int loopMode;
    private boolean shuffle;
    private boolean levelling;
    private boolean locked;
    private boolean playing;
    @Nullable private UUID ownerUUID;
    private SpeakerFinish finish = SpeakerFinish.DEFAULT;
    /**
     * Not saved, so it is false on every new or reloaded entity and the restore step in tick runs
     * once per load.
     */
    private boolean stateRestored;

    public ReceiverBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.RECEIVER_BLOCK_ENTITY.get(), pos, state);
    }

    public SpeakerFinish getFinish() { return finish; }

    /**
     * Uses a synced change, unlike the track and queue setters, so clients receive the new finish.
     */
    public void setFinish(SpeakerFinish finish) { this.finish = finish; changed(true); }

    /** The finish travels on the item in its own component, as a speaker's does. */
    @Override
    protected void applyImplicitComponents(DataComponentGetter input) {
        // A missing component leaves the current finish, which is DEFAULT for a fresh entity.
        SpeakerFinish stored = input.get(ModComponents.SPEAKER_FINISH.get());
        if (stored != null) finish = stored;
    }

    @Override
    protected void collectImplicitComponents(DataComponentMap.Builder components) {
        components.set(ModComponents.SPEAKER_FINISH.get(), finish);
    }

    /**
     * The contains check keeps the list duplicate-free; adding a position already linked causes no
     * save or update.
     */
    public void addSpeaker(BlockPos pos) { if (!speakers.contains(pos) && speakers.add(pos)) changed(true); }

    /**
     * Removes the first equal position; an unlinked position changes nothing.
     */
    public void removeSpeaker(BlockPos pos) { if (speakers.remove(pos)) changed(true); }

    @Override
    public List<BlockPos> getSpeakers() { return Collections.unmodifiableList(speakers); }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        SaveView.Writer out = SaveView.writer(output);
        out.putString("currentTrackData", currentTrackData);
        out.putLong("currentTrackPosition", currentTrackPosition);
        out.putStringList("queueData", queueData);
        // BlockPos.asLong packs the position into one long; it is written as a decimal string and
        // parsed back with BlockPos.of on load.
        out.putStringList("speakers", speakers.stream().map(p -> Long.toString(p.asLong())).toList());
        out.putInt("volume", volume);
        out.putInt("loopMode", loopMode);
        out.putBoolean("shuffle", shuffle);
        out.putBoolean("levelLoudness", levelling);
        out.putBoolean("isLocked", locked);
        out.putBoolean("isPlaying", playing);
        // The key is written only when an owner exists.
        if (ownerUUID != null) out.putUuid("ownerUUID", ownerUUID);
        finish.save(out);
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        SaveView.Reader in = SaveView.reader(input);
        currentTrackData = in.getString("currentTrackData", "");
        currentTrackPosition = in.getLong("currentTrackPosition", 0L);
        // Clearing before adding makes a reload replace the queue rather than append to it.
        queueData.clear();
        queueData.addAll(in.getStringList("queueData"));
        speakers.clear();
        // An entry that is not a decimal long makes Long.parseLong throw NumberFormatException.
        for (String packed : in.getStringList("speakers")) speakers.add(BlockPos.of(Long.parseLong(packed)));
        // Clamped so a saved value outside 0 to 200 becomes the nearest bound, the same range
        // setVolume enforces.
        volume = Mth.clamp(in.getInt("volume", 100), 0, 200);
        loopMode = in.getInt("loopMode", 0);
        shuffle = in.getBoolean("shuffle", false);
        levelling = in.getBoolean("levelLoudness", false);
        locked = in.getBoolean("isLocked", false);
        playing = in.getBoolean("isPlaying", false);
        ownerUUID = in.getUuid("ownerUUID");
        finish = SpeakerFinish.load(in, SpeakerFinish.DEFAULT);
    }

    @Override
    public @Nullable ClientboundBlockEntityDataPacket getUpdatePacket() { return ClientboundBlockEntityDataPacket.create(this); }

    /** Clients never read the track data or queue, so those stay home. */
    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // saveCustomOnly writes every key from saveAdditional, so the speakers list, settings,
        // owner and finish reach clients; only the two large string fields are removed.
        CompoundTag tag = saveCustomOnly(registries);
        tag.remove("queueData");
        tag.remove("currentTrackData");
        return tag;
    }

    /**
     * With sync false this only marks the entity for saving; the track, position and queue setters
     * use that, since clients do not get those fields.
     */
    private void changed(boolean sync) {
        setChanged();
        // Block updates go out only from a server level the entity is attached to.
        if (sync && level != null && !level.isClientSide()) {
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
        }
    }

    /** Server tick: restores, publishes, syncs and persists playback. */
    public static void tick(Level level, BlockPos pos, BlockState state, ReceiverBlockEntity be) {
        // Client levels return here, though the ticker is installed only on the server.
        if (!(level instanceof ServerLevel server)) return;
        if (!be.stateRestored) {
            be.stateRestored = true;
            // A saved track or queue recreates the audio player after loading; with nothing to
            // play, a stale playing flag is cleared instead.
            if (!be.currentTrackData.isEmpty() || !be.queueData.isEmpty()) {
                AudioManager.get().getOrCreatePlayer(pos, server);
            } else if (be.playing) {
                be.setPlaying(false);
            }
        }
        long time = level.getGameTime();
        // Every 4 ticks this publishes the players within 32 blocks of the block's centre. It
        // compares squared distance against 32 * 32 = 1024, so a player 31 blocks away (961) is
        // included and one 32 away is not.
        if (time % 4 == 0) {
            SpeakerAudience.publish(server, pos, server.players().stream()
                    .filter(p -> p.distanceToSqr(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5) < 32 * 32).toList());
        }
        // Everything below runs once every 20 ticks. Because 100 is a multiple of 20, the persist
        // check only passes on a tick that also syncs.
        if (time % 20 != 0) return;
        TrackScheduler scheduler = AudioManager.get().getScheduler(pos, server);
        // Without a scheduler for this position there is nothing to sync or persist.
        if (scheduler == null) return;
        scheduler.syncMetadata();
        // Persisting happens on every fifth sync, every 100 ticks.
        if (time % 100 == 0) scheduler.persistToReceiver();
    }

    @Override
    public void setRemoved() {
        super.setRemoved();
        // An entity never attached to a level has nothing to release.
        if (level == null) return;
        if (level.isClientSide()) {
            renderCache.close();
        } else {
            // On the server, removal stops the audio player kept for this position and drops its
            // audience entry.
            AudioManagerState.removePlayer(worldPosition, (ServerLevel) level);
            SpeakerAudience.forget(level, worldPosition);
        }
    }

    @Override
    public String getCurrentTrackData() { return currentTrackData; }

    @Override
    public void setCurrentTrackData(String data) { currentTrackData = data; changed(false); }

    @Override
    public long getCurrentTrackPosition() { return currentTrackPosition; }

    @Override
    public void setCurrentTrackPosition(long position) { currentTrackPosition = position; changed(false); }

    /**
     * Returns the live list; setQueueData is the path that marks a change for saving.
     */
    @Override
    public List<String> getQueueData() { return queueData; }

    @Override
    public void setQueueData(List<String> urls) {
        // Replaces the whole queue by copying the given entries into the existing list.
        queueData.clear();
        queueData.addAll(urls);
        changed(false);
    }

    @Override
    public int getVolume() { return volume; }

    /**
     * Out-of-range values are pinned, so 250 becomes 200 and -5 becomes 0.
     */
    @Override
    public void setVolume(int volume) { this.volume = Mth.clamp(volume, 0, 200); changed(true); }

    @Override
    public int getLoopMode() { return loopMode; }

    @Override
    public void setLoopMode(int loopMode) { this.loopMode = loopMode; changed(true); }

    @Override
    public boolean isShuffle() { return shuffle; }

    @Override
    public void setShuffle(boolean shuffle) { this.shuffle = shuffle; changed(true); }

    @Override
    public boolean isLevelling() { return levelling; }

    @Override
    public void setLevelling(boolean levelling) { this.levelling = levelling; changed(true); }

    @Override
    public boolean isPlaying() { return playing; }

    /** Syncs clients only when the flag changes. */
    @Override
    public void setPlaying(boolean playing) {
        // Skipping unchanged values keeps repeated calls, such as the restore step in tick, from
        // sending a block update each time.
        if (this.playing == playing) return;
        this.playing = playing;
        changed(true);
    }

    @Override
    public boolean isLocked() { return locked; }

    @Override
    public void setLocked(boolean locked) { this.locked = locked; changed(true); }

    @Override
    public @Nullable UUID getOwnerUUID() { return ownerUUID; }

    /**
     * Null clears the owner; the synced update carries the owner UUID to clients.
     */
    @Override
    public void setOwnerUUID(@Nullable UUID uuid) { ownerUUID = uuid; changed(true); }
}
