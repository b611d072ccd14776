/*
 * Holds one speaker's playback state and tuning knobs, persists them, and keeps server-side
 * audience data current. The knobs are the url, playing flag, linked receiver position, channel
 * mode, aim angles, range, start delay, volume and casing/grille finish. The angle, range, delay
 * and volume setters clamp their input, and every setter except setFinish on an equal value calls
 * setChanged; the receiver, channel and volume setters also publish to SpeakerAudience under this
 * entity's publication id when the level is a ServerLevel. Every few ticks the server tick
 * rebuilds the listener list and republishes acoustics, volume and channel. setRemoved withdraws
 * those publications on the server and releases decoder and mesh resources on the client. Item
 * components carry the finish and one SpeakerSettings bundle, while the saved tag carries every
 * field.
 */
package com.callaza.soundstage.block.speaker;

import com.callaza.soundstage.RigStaging;
import com.callaza.soundstage.audio.SpeakerAudience;
import com.callaza.soundstage.client.audio.AudioDecoder;
import com.callaza.soundstage.client.render.StaticMesh;
import com.callaza.soundstage.core.ChannelMode;
import com.callaza.soundstage.core.SpeakerAcoustics;
import com.callaza.soundstage.registry.ModBlockEntities;
import com.callaza.soundstage.registry.ModComponents;

import dev.calbevel.armalib.platform.block.LoadAware;
import dev.calbevel.armalib.platform.block.SaveView;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentGetter;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SpeakerBlockEntity extends BlockEntity implements LoadAware {

    /**
     * Client-side mesh cache, closed in setRemoved when the level is client-side and never written
     * by save.
     */
    public final transient StaticMesh renderCache = new StaticMesh();

    @Getter private String url = "";
    private boolean isPlaying = false;

    @Nullable
    private BlockPos receiverPos = null;

    @Getter private ChannelMode channelMode = ChannelMode.MONO;

    @Getter private float pitch = 0f;
    @Getter private float yawOffset = 0f;

    public static final int MIN_RANGE = 8;
    public static final int MAX_RANGE = 128;
    public static final int DEFAULT_RANGE = 32;
    @Getter
    private int range = DEFAULT_RANGE;

    /**
     * Extra distance beyond the range within which players still count as listeners.
     */
    public static final int RANGE_DELIVERY_MARGIN = 8;
    private static final int AUDIENCE_RECHECK_TICKS = 4;

    /**
     * Playback start delay, in milliseconds.
     */
    public static final int MIN_DELAY_MS = 0;
    public static final int MAX_DELAY_MS = 500;
    @Getter
    private int delayMs = 0;

    public static final int MIN_VOLUME_PERCENT = 0;
    public static final int MAX_VOLUME_PERCENT = 100;
    public static final int DEFAULT_VOLUME_PERCENT = 100;
    @Getter
    private int volumePercent = DEFAULT_VOLUME_PERCENT;

    @Getter private SpeakerFinish finish;

    /**
     * Drawn once per instance; the volume and channel publications and the matching forgetVolume
     * and forgetChannel calls in setRemoved all pass this same id.
     */
    private final long settingsPublicationId = SpeakerAudience.nextPublicationId();

    /**
     * Package-visible and left out of both save and load.
     */
    transient boolean danceAnnouncing = false;

    public static final float MIN_PITCH = -90.0F;
    public static final float MAX_PITCH = 90.0F;
    public static final float MIN_YAW_OFFSET = -180.0F;
    public static final float MAX_YAW_OFFSET = 180.0F;

    public SpeakerBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.SPEAKER_BLOCK_ENTITY.get(), pos, state);
        // Default to the block's first valid mode, otherwise MONO
        if (state.getBlock() instanceof AbstractSpeakerBlock speakerBlock) {
            // The block's first listed valid mode becomes the default; for any other block the
            // field keeps MONO.
            channelMode = speakerBlock.getValidModes()[0];
        }
        // Calls the overridable defaultFinish so a subclass such as the subwoofer starts with its
        // own finish.
        finish = defaultFinish();
    }

    /**
     * Lets subclasses supply their own block entity type while initialising mode and finish the
     * same way as the public constructor.
     */
    protected SpeakerBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
        if (state.getBlock() instanceof AbstractSpeakerBlock speakerBlock) {
            channelMode = speakerBlock.getValidModes()[0];
        }
        finish = defaultFinish();
    }

    /**
     * The finish this kind of speaker starts with before the player changes it.
     * The subwoofer overrides it with a black grille.
     */
    protected SpeakerFinish defaultFinish() {
        return SpeakerFinish.DEFAULT;
    }

    /** Replaces the finish, marking the entity changed only when it differs. */
    public void setFinish(SpeakerFinish finish) {
        // Equal finishes return early, so a repeated apply does not call setChanged.
        if (this.finish.equals(finish)) return;
        this.finish = finish;
        setChanged();
    }

    /**
     * The finish travels in its own component; the settings travel as one component,
     * not one component per knob.
     */
    @Override
    protected void applyImplicitComponents(DataComponentGetter input) {
        super.applyImplicitComponents(input);
        SpeakerFinish stored = input.get(ModComponents.SPEAKER_FINISH.get());
        // Settings are applied before the finish; applySettings goes through the clamping setters,
        // so out-of-range component values are bounded the same way loaded tag values are.
        var storedSettings = input.get(ModComponents.SPEAKER_SETTINGS.get());
        if (storedSettings != null) {
            applySettings(storedSettings);
        }
        if (stored != null) {
            finish = stored;
        }
    }

    @Override
    protected void collectImplicitComponents(DataComponentMap.Builder components) {
        super.collectImplicitComponents(components);
        components.set(ModComponents.SPEAKER_FINISH.get(), finish);
        components.set(ModComponents.SPEAKER_SETTINGS.get(), settings());
    }

    @Override
    public void removeComponentsFromTag(ValueOutput tag) {
        super.removeComponentsFromTag(tag);
        // The finish materials are carried by the component, so drop them from the tag.
        tag.discard(SpeakerFinish.CASING_KEY);
        tag.discard(SpeakerFinish.GRILLE_KEY);
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        // Every field, including the finish keys, goes into the tag; removeComponentsFromTag later
        // drops only the two finish keys.
        save(SaveView.writer(output));
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        load(SaveView.reader(input));
    }

    private void save(SaveView.Writer out) {
        out.putString("url", url);
        out.putBoolean("isPlaying", isPlaying);
        // Written only when a receiver is linked; load turns the absent key back into null.
        if (receiverPos != null) out.putLong("receiverPos", receiverPos.asLong());
        out.putString("channelMode", channelMode.name());
        out.putFloat("pitch", pitch);
        out.putFloat("yawOffset", yawOffset);
        out.putInt("range", range);
        out.putInt("delayMs", delayMs);
        out.putInt("volumePercent", volumePercent);
        finish.save(out);
    }

    private void load(SaveView.Reader in) {
        url = in.getString("url", "");
        isPlaying = in.getBoolean("isPlaying", false);
        var storedReceiver = in.getLongOrNull("receiverPos");
        receiverPos = storedReceiver == null ? null : BlockPos.of(storedReceiver);
        var storedMode = in.getStringOrNull("channelMode");
        // An absent key keeps the constructor's default mode, while a stored name that is not a
        // ChannelMode constant falls back to MONO.
        if (storedMode != null) {
            try { channelMode = ChannelMode.valueOf(storedMode); }
            catch (Exception e) { channelMode = ChannelMode.MONO; }
        }
        // Loaded values get the same bounds as the setters: a stored pitch of 120 becomes 90, NaN
        // or infinity becomes 0, and a stored range of 200 becomes 128.
        pitch = boundedAngle(in.getFloat("pitch", 0f), MIN_PITCH, MAX_PITCH);
        yawOffset = boundedAngle(in.getFloat("yawOffset", 0f), MIN_YAW_OFFSET, MAX_YAW_OFFSET);
        range = Mth.clamp(in.getInt("range", DEFAULT_RANGE), MIN_RANGE, MAX_RANGE);
        delayMs = Mth.clamp(in.getInt("delayMs", MIN_DELAY_MS), MIN_DELAY_MS, MAX_DELAY_MS);
        volumePercent = Mth.clamp(in.getInt("volumePercent", DEFAULT_VOLUME_PERCENT),
                MIN_VOLUME_PERCENT, MAX_VOLUME_PERCENT);
        // Each missing or unparsable key falls back separately to this entity's defaultFinish, so
        // a subwoofer keeps its black grille.
        finish = SpeakerFinish.load(in, defaultFinish());
    }

    public void setUrl(String url)            { this.url = url;           setChanged(); }
    /**
     * Unlike setPlayingSynced, this sends no block update to clients itself.
     */
    public void setPlaying(boolean playing)   { isPlaying = playing;      setChanged(); }
    public boolean isPlaying()                { return isPlaying; }

    /** Sets the playing flag and sends a block update to clients; no-op when unchanged. */
    void setPlayingSynced(boolean playing) {
        // Returning when unchanged avoids a redundant setChanged and client update.
        if (isPlaying == playing) return;
        isPlaying = playing;
        setChanged();
        if (level != null) {
            BlockState state = getBlockState();
            // The same state is passed as old and new because only entity data changed;
            // UPDATE_CLIENTS makes clients receive the packet built by getUpdatePacket.
            level.sendBlockUpdated(worldPosition, state, state, Block.UPDATE_CLIENTS);
        }
    }

    @Nullable public BlockPos getReceiverPos()              { return receiverPos; }
    public void setReceiverPos(@Nullable BlockPos pos)      {
        receiverPos = pos;
        // Publishes only on the server and only when linking; clearing the receiver with null
        // publishes nothing, and the acoustics profile is looked up from the block's registry
        // path.
        if (pos != null && level instanceof ServerLevel serverLevel) {
            String path = BuiltInRegistries.BLOCK.getKey(serverLevel.getBlockState(worldPosition).getBlock()).getPath();
            SpeakerAudience.publishAcoustics(serverLevel, worldPosition, SpeakerAcoustics.forBlockPath(path));
            SpeakerAudience.publishVolume(serverLevel, worldPosition, settingsPublicationId, volumePercent);
            SpeakerAudience.publishChannel(serverLevel, worldPosition, settingsPublicationId, channelMode);
        }
        setChanged();
    }

    public SpeakerSettings settings() {
        return new SpeakerSettings(channelMode, pitch, yawOffset, range, delayMs, volumePercent);
    }

    /** Applies a transferred configuration. */
    public void applySettings(SpeakerSettings settings) {
        // Channel mode is assigned directly rather than through setChannelMode, so no channel
        // publication happens here; setVolumePercent still publishes the current channel when the
        // volume actually changes.
        channelMode = settings.channelMode();
        setPitch(settings.pitch());
        setYawOffset(settings.yawOffset());
        setRange(settings.range());
        setDelayMs(settings.delayMs());
        setVolumePercent(settings.volumePercent());
        setChanged();
    }

    public void setChannelMode(ChannelMode channelMode) {
        this.channelMode = channelMode;
        if (level instanceof ServerLevel serverLevel) {
            SpeakerAudience.publishChannel(serverLevel, worldPosition, settingsPublicationId, channelMode);
        }
        setChanged();
    }

    /** Pitch is degrees above/below horizontal, clamped to the useful range. */
    public void setPitch(float pitch) {
        this.pitch = boundedAngle(pitch, MIN_PITCH, MAX_PITCH);
        setChanged();
    }

    /** Yaw offset around the block's own axis, clamped to ±180 degrees. */
    public void setYawOffset(float yawOffset) {
        this.yawOffset = boundedAngle(yawOffset, MIN_YAW_OFFSET, MAX_YAW_OFFSET);
        setChanged();
    }

    /**
     * Non-finite input becomes 0 rather than a bound: boundedAngle(NaN, -90, 90) is 0, while
     * boundedAngle(-200, -180, 180) is -180.
     */
    private static float boundedAngle(float value, float min, float max) {
        return Float.isFinite(value) ? Mth.clamp(value, min, max) : 0f;
    }

    /** Clamped to {@link #MIN_RANGE}..{@link #MAX_RANGE}. */
    public void setRange(int range) {
        this.range = Mth.clamp(range, MIN_RANGE, MAX_RANGE);
        setChanged();
    }

    /** Clamped to {@link #MIN_DELAY_MS}..{@link #MAX_DELAY_MS}. */
    public void setDelayMs(int delayMs) {
        this.delayMs = Mth.clamp(delayMs, MIN_DELAY_MS, MAX_DELAY_MS);
        setChanged();
    }

    public void setVolumePercent(int volumePercent) {
        int clamped = Mth.clamp(volumePercent, MIN_VOLUME_PERCENT, MAX_VOLUME_PERCENT);
        // The comparison happens after clamping, so setting 150 over a stored 100 counts as
        // unchanged and publishes nothing.
        if (this.volumePercent == clamped) return;
        this.volumePercent = clamped;
        if (level instanceof ServerLevel serverLevel) {
            SpeakerAudience.publishVolume(serverLevel, worldPosition, settingsPublicationId, clamped);
            // The channel is republished alongside the volume under the same publication id.
            SpeakerAudience.publishChannel(serverLevel, worldPosition, settingsPublicationId, channelMode);
        }
        setChanged();
    }

    /**
     * The playback start delay in 20 ms frames.
     */
    public int getDelayFrames() {
        // Integer division truncates: 500 ms gives 25 frames, 30 ms gives 1, and anything under 20
        // ms gives 0.
        return delayMs / 20;
    }

    public static void serverTick(@NotNull Level level, @NotNull BlockPos pos, @NotNull SpeakerBlockEntity speaker) {
        if (level instanceof ServerLevel serverLevel) {
            // Refresh the audience only every few ticks, staggered by position.
            if (Math.floorMod(level.getGameTime() + pos.asLong(), AUDIENCE_RECHECK_TICKS) != 0) return;

            // On the normal path reach is range plus the delivery margin: the default range 32
            // gives 40 blocks, compared squared (1600) so no square root is needed.
            double reach = RigStaging.fault("range-ignored")
                    ? Double.MAX_VALUE : speaker.getRange() + RANGE_DELIVERY_MARGIN;
            double reachSqr = reach * reach;
            List<ServerPlayer> listeners = new ArrayList<>();
            for (ServerPlayer player : serverLevel.players()) {
                // Distance is measured to the block centre and must be strictly below reach, so a
                // player exactly 40 blocks away is not a listener.
                if (player.distanceToSqr(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5) < reachSqr)
                    listeners.add(player);
            }

            if (RigStaging.fault("sticky-audience")) {
                listeners.addAll(SpeakerAudience.collect(serverLevel, List.of(pos)));
            }

            // Acoustics, volume and channel are republished on every refresh, not only when a
            // setter changes them.
            String path = BuiltInRegistries.BLOCK.getKey(serverLevel.getBlockState(pos).getBlock()).getPath();
            SpeakerAudience.publish(serverLevel, pos, listeners, SpeakerAcoustics.forBlockPath(path));
            SpeakerAudience.publishVolume(serverLevel, pos, speaker.settingsPublicationId, speaker.volumePercent);
            SpeakerAudience.publishChannel(serverLevel, pos, speaker.settingsPublicationId, speaker.channelMode);

            // Dance logic runs at the same reduced rate as the audience refresh because it sits
            // after the early return.
            SpeakerDance.serverTick(serverLevel, pos, speaker);
        }
    }

    public static void clientTick(@NotNull Level level, @NotNull BlockPos pos, @NotNull SpeakerBlockEntity speaker) {
        // On a server level clientTick does nothing.
        if (!level.isClientSide()) return;
        SpeakerDance.clientTick(level, pos, speaker);
    }

    public void onLoad() {
        // Makes the same three publications as setReceiverPos but without needing a linked
        // receiver.
        if (level instanceof ServerLevel serverLevel) {
            String path = BuiltInRegistries.BLOCK.getKey(getBlockState().getBlock()).getPath();
            SpeakerAudience.publishAcoustics(serverLevel, worldPosition, SpeakerAcoustics.forBlockPath(path));
            SpeakerAudience.publishVolume(serverLevel, worldPosition, settingsPublicationId, volumePercent);
            SpeakerAudience.publishChannel(serverLevel, worldPosition, settingsPublicationId, channelMode);
        }
    }

    @Override
    public void setRemoved() {
        super.setRemoved();
        // The client releases decoded audio for this position and the render mesh; the server
        // withdraws the audience, acoustics, volume and channel entries using the same position,
        // acoustics profile and publication id they were published with.
        if (level != null && level.isClientSide()) {
            AudioDecoder.removeSpeaker(getBlockPos());
            renderCache.close();
        }
        if (level != null && !level.isClientSide()) {
            SpeakerAudience.forget(level, getBlockPos());
            String path = BuiltInRegistries.BLOCK.getKey(getBlockState().getBlock()).getPath();
            SpeakerAudience.forgetAcoustics(level, getBlockPos(), SpeakerAcoustics.forBlockPath(path));
            SpeakerAudience.forgetVolume(level, getBlockPos(), settingsPublicationId);
            SpeakerAudience.forgetChannel(level, getBlockPos(), settingsPublicationId);
        }
    }

    @Override
    public @Nullable ClientboundBlockEntityDataPacket getUpdatePacket() {
        // The packet carries the update tag below.
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    public @NotNull CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // Clients receive saveCustomOnly output, which holds every field written by save, finish
        // keys included.
        return saveCustomOnly(registries);
    }

    /**
     * Notifies the speaker block that this speaker is being removed.
     */
    @Override
    public void preRemoveSideEffects(BlockPos pos, BlockState state) {
        super.preRemoveSideEffects(pos, state);
        // Runs before removal, while level is still set, so the speaker block can react to this
        // speaker going away.
        if (level != null) AbstractSpeakerBlock.onSpeakerRemoved(level, pos);
    }
}
