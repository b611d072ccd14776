/*
 * Holds the state of a party box, which is both a speaker and an audio receiver: the current
 * track, its position, the queue, and playback and access settings. All of it is saved and loaded
 * through one shared writer and reader. Setters for values that clients display mark the entity
 * dirty and push a block update. Setters for track, position, queue and owner only mark it dirty.
 * The static server tick rebuilds the audio player once after load, then periodically asks the
 * scheduler to sync metadata and persist its state back here; removal drops the player for this
 * position.
 */
package com.callaza.soundstage.block;

import com.callaza.soundstage.RigStaging;
import com.callaza.soundstage.audio.AudioManager;
import com.callaza.soundstage.audio.AudioManagerState;
import com.callaza.soundstage.audio.TrackScheduler;
import com.callaza.soundstage.block.speaker.SpeakerBlockEntity;
import com.callaza.soundstage.block.speaker.SpeakerFinish;
import com.callaza.soundstage.registry.ModBlockEntities;

import dev.calbevel.armalib.platform.block.SaveView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jetbrains.annotations.Nullable;

public class PartyBoxBlockEntity extends SpeakerBlockEntity implements IAudioReceiver {

    /**
     * Serialized form of the playing track; empty means none, and tick relies on that together
     * with an empty queue to decide no player needs rebuilding.
     */
    private String currentTrackData = "";
    private long currentTrackPosition = 0L;
    private final List<String> queueData = new ArrayList<>();
    /**
     * Kept within 0 to 200 by both setVolume and load; 50 is also the fallback when the saved key
     * is absent.
     */
    private int volume = 50;
    /**
     * Stored as a raw int and never range-checked here, unlike volume.
     */
    private int loopMode = 0;
    private boolean shuffle = false;
    private boolean isLocked = false;
    /**
     * Persisted under the key levelLoudness rather than the field name, so existing saves depend
     * on that key string.
     */
    private boolean levelling = false;
    /**
     * Null means no owner, in which case save omits the key entirely.
     */
    private UUID ownerUUID = null;

    public PartyBoxBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.PARTY_BOX_BLOCK_ENTITY.get(), pos, state);
    }

    /** A new box starts with a black wool grille. */
    @Override
    protected SpeakerFinish defaultFinish() {
        return SpeakerFinish.DEFAULT.withGrille(Blocks.BLACK_WOOL);
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        // Base speaker data is written first, then this entity's keys through the shared writer.
        save(SaveView.writer(output));
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        load(SaveView.reader(input));
    }

    /** Shared writer for {@link #saveAdditional} and {@link #getUpdateTag}. */
    private void save(SaveView.Writer out) {
        out.putInt("volume", volume);
        out.putInt("loopMode", loopMode);
        out.putBoolean("shuffle", shuffle);
        out.putString("currentTrackData", currentTrackData);
        out.putLong("currentTrackPosition", currentTrackPosition);
        out.putStringList("queueData", queueData);
        if (ownerUUID != null) out.putUuid("ownerUUID", ownerUUID);
        out.putBoolean("isLocked", isLocked);
        out.putBoolean("levelLoudness", levelling);
    }

    /** Shared reader for NBT load and the client-side {@code handleUpdateTag}. */
    private void load(SaveView.Reader in) {
        // The clamp also covers saved data: a stored 250 loads as 200, a stored -5 as 0.
        volume = Mth.clamp(in.getInt("volume", 50), 0, 200);
        loopMode = in.getInt("loopMode", 0);
        shuffle = in.getBoolean("shuffle", false);
        currentTrackData = in.getString("currentTrackData", "");
        currentTrackPosition = in.getLong("currentTrackPosition", 0L);
        // Cleared before refilling so a reload replaces the queue instead of appending to it.
        queueData.clear();
        queueData.addAll(in.getStringList("queueData"));
        ownerUUID = in.getUuid("ownerUUID");
        isLocked = in.getBoolean("isLocked", false);
        levelling = in.getBoolean("levelLoudness", false);
    }

    /** Update tags go to watching clients, and the client never reads the
     *  track data or queue (the audio lives server-side) — shipping both would
     *  grow the chunk packet for nothing. */
    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        CompoundTag tag = super.getUpdateTag(registries);
        tag.remove("queueData");
        tag.remove("currentTrackData");
        return tag;
    }

    @Override
    public String getCurrentTrackData() {
        return currentTrackData;
    }

    @Override
    public void setCurrentTrackData(String currentTrackData) {
        // Only marks dirty, with no client update, because clients are not sent the track data.
        this.currentTrackData = currentTrackData;
        setChanged();
    }

    @Override
    public BlockPos getReceiverPos() {
        return getBlockPos();
    }

    @Override
    public long getCurrentTrackPosition() {
        return currentTrackPosition;
    }

    @Override
    public void setCurrentTrackPosition(long currentTrackPosition) {
        this.currentTrackPosition = currentTrackPosition;
        setChanged();
    }

    @Override
    public List<String> getQueueData() {
        // Returns the backing list itself, so edits made through it do not call setChanged.
        return queueData;
    }

    @Override
    public void setQueueData(List<String> urls) {
        queueData.clear();
        queueData.addAll(urls);
        setChanged();
    }

    @Override
    public int getVolume() {
        return volume;
    }

    @Override
    public void setVolume(int volume) {
        // setVolume(250) clamps to 200; if the volume is already 200, the early return skips both
        // the dirty mark and the client update.
        int clamped = Mth.clamp(volume, 0, 200);
        if (this.volume == clamped) return;
        this.volume = clamped;
        setChanged();
        syncToClients();
    }

    @Override
    public int getLoopMode() {
        return loopMode;
    }

    @Override
    public void setLoopMode(int loopMode) {
        // Any int is accepted; only an unchanged value is filtered out.
        if (this.loopMode == loopMode) return;
        this.loopMode = loopMode;
        setChanged();
        syncToClients();
    }

    @Override
    public boolean isShuffle() {
        return shuffle;
    }

    @Override
    public void setShuffle(boolean shuffle) {
        if (this.shuffle == shuffle) return;
        this.shuffle = shuffle;
        setChanged();
        syncToClients();
    }

    @Override
    public boolean isLevelling() {
        return levelling;
    }

    @Override
    public void setLevelling(boolean levelling) {
        if (this.levelling == levelling) return;
        this.levelling = levelling;
        setChanged();
        syncToClients();
    }

    /** Only sync to clients when the play state actually changes. */
    @Override
    public void setPlaying(boolean playing) {
        if (isPlaying() == playing) return;
        super.setPlaying(playing);
        syncToClients();
    }

    private void syncToClients() {
        // Fault seam "no-client-sync": the server mutation still lands, it just
        // never ships to clients.
        if (RigStaging.fault("no-client-sync")) return;
        // UPDATE_CLIENTS sends the update packet to watching clients; with no level, or on the
        // client, there is nobody to send it to.
        if (level != null && !level.isClientSide()) {
            level.sendBlockUpdated(getBlockPos(), getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
        }
    }

    @Override
    public List<BlockPos> getSpeakers() {
        // The box is its own single speaker, and the returned list is immutable.
        return Collections.singletonList(getBlockPos());
    }

    @Override
    public void setRemoved() {
        super.setRemoved();
        if (level != null && !level.isClientSide()) {
            // Runs after the base removal and only on the server, where AudioManagerState keeps
            // the player for this position.
            AudioManagerState.removePlayer(getBlockPos(), (ServerLevel) level);
        }
    }

    @Override
    public boolean isLocked() {
        return isLocked;
    }

    @Override
    public void setLocked(boolean locked) {
        if (isLocked == locked) return;
        isLocked = locked;
        setChanged();
        syncToClients();
    }

    @Override
    @Nullable
    public UUID getOwnerUUID() {
        return ownerUUID;
    }

    @Override
    public void setOwnerUUID(@Nullable UUID uuid) {
        this.ownerUUID = uuid;
        setChanged();
    }

    /**
     * Not saved, so it is false after every load or placement, and the restore branch in tick runs
     * once per loaded instance.
     */
    private boolean stateRestored = false;

    public static void tick(Level level, BlockPos pos, BlockState state, PartyBoxBlockEntity be) {
        if (level.isClientSide()) return;

        if (!be.stateRestored) {
            be.stateRestored = true;
            // Either a persisted track or a non-empty queue is enough to rebuild the player
            // through getOrCreatePlayer.
            if (!be.currentTrackData.isEmpty() || !be.queueData.isEmpty()) {
                // Restore the player for a persisted track or queue.
                AudioManager.get()
                        .getOrCreatePlayer(pos, (ServerLevel) level);
            } else if (be.isPlaying()) {
                // Orphaned: playing with no track data. Nothing will ever start
                // a scheduler, so self-heal the play flag.
                be.setPlaying(false);
            }
        }

        // Every 20 game ticks, which is once a second at the normal tick rate, the scheduler for
        // this position refreshes metadata if one exists.
        if (level.getGameTime() % 20 == 0) {
            TrackScheduler scheduler = AudioManager.get().getScheduler(pos,
                    (ServerLevel) level);
            if (scheduler != null) {
                scheduler.syncMetadata();
            }
        }

        // At game times that are multiples of 100, such as 200, both this branch and the 20-tick
        // branch fire, with syncMetadata running first.
        if (level.getGameTime() % 100 == 0) {
            TrackScheduler scheduler = AudioManager.get().getScheduler(pos, (ServerLevel) level);
            if (scheduler != null) scheduler.persistToReceiver();
        }
    }
}
