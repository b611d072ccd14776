/*
 * Wires up this mod's custom packets and handles them on both sides. On the server, init declares
 * each server-to-client type with its codec and handler thread, and binds each client-to-server
 * type to a handler in this class. On the client, initClient attaches a handler to each
 * server-to-client type, and most handlers queue their work onto the client thread before touching
 * screens or client state. Almost every server handler queues its work too, then re-checks the
 * same things: the sending player is present, the target is within 96 blocks, the block entity is
 * loaded, and the player may control or edit it. Only then does the handler change state, and the
 * change usually ends with a block update so clients see it. The two send helpers at the end pick
 * which players get audio and metadata packets.
 */
package com.callaza.soundstage.network;

import com.callaza.soundstage.RigStaging;
import com.callaza.soundstage.audio.AudioManager;
import com.callaza.soundstage.audio.LiveInputSessions;
import com.callaza.soundstage.audio.MetadataViewers;
import com.callaza.soundstage.audio.SpeakerAudience;
import com.callaza.soundstage.audio.TrackScheduler;
import com.callaza.soundstage.audio.video.VideoRelay;
import com.callaza.soundstage.block.IAudioReceiver;
import com.callaza.soundstage.block.ReceiverBlockEntity;
import com.callaza.soundstage.block.ScreenBlock;
import com.callaza.soundstage.block.ScreenBlockEntity;
import com.callaza.soundstage.block.speaker.AbstractSpeakerBlock;
import com.callaza.soundstage.block.speaker.SpeakerBlockEntity;
import com.callaza.soundstage.client.ClientNetworkHandler;
import com.callaza.soundstage.client.audio.AudioDecoder;
import com.callaza.soundstage.client.audio.LiveInputClient;
import com.callaza.soundstage.client.gui.AudioPlayerScreen;
import com.callaza.soundstage.client.gui.NowPlayingToast;
import com.callaza.soundstage.client.video.ClientDisplayInfo;
import com.callaza.soundstage.client.video.ClientSubtitleOptions;
import com.callaza.soundstage.client.video.ClientSubtitles;
import com.callaza.soundstage.client.video.ClientVideoReceivers;
import com.callaza.soundstage.config.SoundstageAppearance;
import com.callaza.soundstage.config.SoundstageConfig;
import com.callaza.soundstage.core.ChannelMode;
import com.callaza.soundstage.core.video.DisplayLayout;
import com.callaza.soundstage.item.SpeakerLinkItem;
import com.callaza.soundstage.util.PlayerMessage;
import com.callaza.soundstage.util.Players;
import com.callaza.soundstage.util.WorldAccess;

import dev.calbevel.armalib.core.network.HandlerThread;
import dev.calbevel.armalib.platform.Platform;
import dev.calbevel.armalib.platform.client.ClientNetwork;
import dev.calbevel.armalib.platform.network.Network;
import dev.calbevel.armalib.platform.network.ServerPayloadContext;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Every member is static, so the class holds no state of its own; all state lives in the block
 * entities, schedulers and client singletons it calls into.
 */
public class NetworkHandler {
    /**
     * Attaches the client-side receivers for the server-to-client packet types that init declares;
     * each lambda gets the decoded payload and a context that can queue work onto the client
     * thread.
     */
    public static void initClient() {
        // Audio frames are passed straight to the decoder without context.queue, so decoding runs
        // on the thread that delivered the packet rather than waiting for the next client tick.
        ClientNetwork.handle(AudioPacket.TYPE, (payload, context) -> AudioDecoder.handlePacket(payload));
        ClientNetwork.handle(OAuthRequestS2CPacket.TYPE, (payload, context) -> context.queue(() -> ClientNetworkHandler.handleOAuthRequest(payload)));
        // Metadata is only applied while the player has the audio player screen open; if any other
        // screen, or none, is showing, the packet is dropped and nothing is stored for later.
        ClientNetwork.handle(SpeakerMetadataS2CPacket.TYPE, (payload, context) -> context.queue(() -> {
            if (Minecraft.getInstance().screen instanceof AudioPlayerScreen a) a.updateMetadata(payload);
        }));
        ClientNetwork.handle(NowPlayingS2CPacket.TYPE, (payload, context) -> context.queue(() -> {
            // The toast is skipped entirely when the track-change toast option is off, and the
            // artwork option is checked separately on the next line.
            if (!SoundstageAppearance.trackChangeToast()) return;
            // When artwork is disabled the toast is given an empty artwork string instead of the
            // URL from the payload, so it still shows title and artist.
            String artwork = SoundstageAppearance.trackChangeToastArtwork() ? payload.getArtworkUrl() : "";
            NowPlayingToast.show(payload.getReceiverPos(), payload.getTitle(), payload.getArtist(), artwork);
        }));
        ClientNetwork.handle(LiveInputStateS2CPacket.TYPE, (payload, context) -> context.queue(() -> LiveInputClient.onServerState(payload)));
        ClientNetwork.handle(VideoPacket.TYPE, (payload, context) -> context.queue(() -> ClientVideoReceivers.handle(payload)));
        ClientNetwork.handle(SubtitlePacket.TYPE, (payload, context) -> context.queue(() -> ClientSubtitles.handle(payload)));
        ClientNetwork.handle(SubtitleOptionsS2CPacket.TYPE, (payload, context) -> context.queue(() -> ClientSubtitleOptions.handle(payload)));
        ClientNetwork.handle(DisplayInfoS2CPacket.TYPE, (payload, context) -> context.queue(() -> ClientDisplayInfo.handle(payload)));
        // Browse results go only to an open media browse screen; like metadata, they are discarded
        // when that screen is not the current one.
        ClientNetwork.handle(MediaBrowseReplyS2CPacket.TYPE, (payload, context) -> context.queue(() -> {
            if (Minecraft.getInstance().screen instanceof com.callaza.soundstage.client.gui.MediaBrowseScreen m) m.updateResults(payload);
        }));
    }

    /**
     * Declares every packet type with its stream codec; server-to-client types get only a thread
     * hint, while client-to-server types also get the handler that processes them on the server.
     */
    public static void init() {
        // AudioPacket is the only server-to-client type declared on the NETWORK thread, which
        // matches the client handler above that decodes audio without queuing.
        Network.playToClient(AudioPacket.TYPE, AudioPacket.STREAM_CODEC, HandlerThread.NETWORK);
        Network.playToClient(OAuthRequestS2CPacket.TYPE, OAuthRequestS2CPacket.STREAM_CODEC, HandlerThread.MAIN);
        Network.playToClient(SpeakerMetadataS2CPacket.TYPE, SpeakerMetadataS2CPacket.STREAM_CODEC, HandlerThread.MAIN);
        Network.playToClient(NowPlayingS2CPacket.TYPE, NowPlayingS2CPacket.STREAM_CODEC, HandlerThread.MAIN);
        Network.playToClient(LiveInputStateS2CPacket.TYPE, LiveInputStateS2CPacket.STREAM_CODEC, HandlerThread.MAIN);
        // Red control test (RigStaging soundstage:dedicated-video): a dedicated server leaves
        // VideoPacket undeclared, so no screen gets a picture.
        boolean dedicatedRed = !Platform.isClient() && RigStaging.serverStages(
                "soundstage:dedicated-video", "undeclared-video");
        if (!dedicatedRed)
            Network.playToClient(VideoPacket.TYPE, VideoPacket.STREAM_CODEC, HandlerThread.MAIN);
        else
            org.slf4j.LoggerFactory.getLogger("Soundstage")
                    .warn("Soundstage: red control — VideoPacket is not declared on this server (undeclared-video), so no screen will get a picture");
        Network.playToClient(MediaBrowseReplyS2CPacket.TYPE, MediaBrowseReplyS2CPacket.STREAM_CODEC, HandlerThread.MAIN);
        Network.playToClient(SubtitlePacket.TYPE, SubtitlePacket.STREAM_CODEC, HandlerThread.MAIN);
        Network.playToClient(SubtitleOptionsS2CPacket.TYPE, SubtitleOptionsS2CPacket.STREAM_CODEC, HandlerThread.MAIN);
        // Red control test (RigStaging soundstage:dedicated-join): a dedicated server does
        // not declare this type.
        if (Platform.isClient() || !RigStaging.serverStages(
                "soundstage:dedicated-join", "undeclared-s2c")) {
            Network.playToClient(DisplayInfoS2CPacket.TYPE, DisplayInfoS2CPacket.STREAM_CODEC, HandlerThread.MAIN);
        } else {
            org.slf4j.LoggerFactory.getLogger("Soundstage")
                    .warn("Soundstage: red control — DisplayInfoS2CPacket is not declared on this server (rig soundstage:dedicated-join)");
        }

        // Live microphone audio is also handled on the NETWORK thread, and its lambda does no
        // reach or permission check; it passes the raw opus bytes to the session keyed by the
        // sender's UUID.
        Network.playToServer(LiveAudioC2SPacket.TYPE, LiveAudioC2SPacket.STREAM_CODEC, HandlerThread.NETWORK,
            (payload, ctx) -> LiveInputSessions.offer(ctx.player().getUUID(), payload.opus));

        // Each remaining client-to-server type maps to one private handler below, and each handler
        // queues its body via the context before reading the player or the world.
        Network.playToServer(SpeakerControlC2SPacket.TYPE, SpeakerControlC2SPacket.STREAM_CODEC, HandlerThread.MAIN, NetworkHandler::handleSpeakerControlPacket);
        Network.playToServer(SpeakerRoutingC2SPacket.TYPE, SpeakerRoutingC2SPacket.STREAM_CODEC, HandlerThread.MAIN, NetworkHandler::handleSpeakerRoutingPacket);
        Network.playToServer(SpeakerAimC2SPacket.TYPE, SpeakerAimC2SPacket.STREAM_CODEC, HandlerThread.MAIN, NetworkHandler::handleSpeakerAimPacket);
        Network.playToServer(SpeakerRangeC2SPacket.TYPE, SpeakerRangeC2SPacket.STREAM_CODEC, HandlerThread.MAIN, NetworkHandler::handleSpeakerRangePacket);
        Network.playToServer(SpeakerGrilleC2SPacket.TYPE, SpeakerGrilleC2SPacket.STREAM_CODEC, HandlerThread.MAIN, NetworkHandler::handleSpeakerGrillePacket);
        Network.playToServer(QueueOpC2SPacket.TYPE, QueueOpC2SPacket.STREAM_CODEC, HandlerThread.MAIN, NetworkHandler::handleQueueOpPacket);
        Network.playToServer(SpeakerDelayC2SPacket.TYPE, SpeakerDelayC2SPacket.STREAM_CODEC, HandlerThread.MAIN, NetworkHandler::handleSpeakerDelayPacket);
        Network.playToServer(SpeakerVolumeC2SPacket.TYPE, SpeakerVolumeC2SPacket.STREAM_CODEC, HandlerThread.MAIN, NetworkHandler::handleSpeakerVolumePacket);
        Network.playToServer(MediaBrowseRequestC2SPacket.TYPE, MediaBrowseRequestC2SPacket.STREAM_CODEC, HandlerThread.MAIN, NetworkHandler::handleMediaBrowseRequest);
        Network.playToServer(ScreenFitModeC2SPacket.TYPE, ScreenFitModeC2SPacket.STREAM_CODEC, HandlerThread.MAIN, NetworkHandler::handleScreenFitModePacket);
        Network.playToServer(SubtitleChoiceC2SPacket.TYPE, SubtitleChoiceC2SPacket.STREAM_CODEC, HandlerThread.MAIN, NetworkHandler::handleSubtitleChoicePacket);
        Network.playToServer(DisplayUnlinkC2SPacket.TYPE, DisplayUnlinkC2SPacket.STREAM_CODEC, HandlerThread.MAIN, NetworkHandler::handleDisplayUnlinkPacket);
    }

    /** Block-edit reach + editability for a speaker, used by the speaker tuning packets. */
    private static @org.jetbrains.annotations.Nullable SpeakerBlockEntity editableSpeaker(
            ServerPlayer player, BlockPos pos) {
        // Squared distance from the player to the block's corner coordinates, compared against 96
        // squared (9216); a player 100 blocks away gives 10000 and is rejected without any
        // message.
        if (player.distanceToSqr(pos.getX(), pos.getY(), pos.getZ()) >= 96 * 96) return null;
        ServerLevel level = Players.level(player);
        // A missing, unloaded or non-speaker block entity also returns null silently, so callers
        // can treat null as 'do nothing' whatever the reason.
        if (!(WorldAccess.blockEntityIfLoaded(level, pos) instanceof SpeakerBlockEntity speaker)) return null;
        // Only the lock case tells the player why; reach and type failures stay silent, and every
        // tuning handler relies on this helper to send that message.
        if (!AbstractSpeakerBlock.canEdit(level, player, speaker)) {
            PlayerMessage.actionBar(player, Component.literal("Receiver is locked!"));
            return null;
        }
        return speaker;
    }

    /**
     * Changes the speaker's grille appearance, which lives in the block state rather than in the
     * block entity.
     */
    private static void handleSpeakerGrillePacket(SpeakerGrilleC2SPacket packet, ServerPayloadContext context) {
        context.queue(() -> {
            ServerPlayer player = context.player();
            if (player == null) return;
            // The grille is a BlockState property, so it is written straight to the block state.
            // canEdit + reach handle permission.
            if (editableSpeaker(player, packet.pos) == null) return;
            ServerLevel level = Players.level(player);
            BlockState state = level.getBlockState(packet.pos);
            // editableSpeaker only proved the block entity is a speaker; this second check makes
            // sure the block itself is an AbstractSpeakerBlock, so the GRILLE property exists
            // before setValue is called on the state.
            if (state.getBlock() instanceof AbstractSpeakerBlock) {
                level.setBlock(packet.pos, state.setValue(AbstractSpeakerBlock.GRILLE, packet.grille),
                    Block.UPDATE_CLIENTS | Block.UPDATE_NEIGHBORS);
            }
        });
    }

    /**
     * Range, aim, delay and volume handlers share one shape: check via editableSpeaker, call one
     * setter on the speaker, then send a block update so tracking clients re-read it.
     */
    private static void handleSpeakerRangePacket(SpeakerRangeC2SPacket packet, ServerPayloadContext context) {
        context.queue(() -> {
            ServerPlayer player = context.player();
            if (player == null) return;
            SpeakerBlockEntity speaker = editableSpeaker(player, packet.pos);
            if (speaker == null) return;
            // The packet value goes to the setter unchanged; any clamping of the range happens
            // inside SpeakerBlockEntity, not here.
            speaker.setRange(packet.range);
            // Sync the new range to clients.
            Players.level(player).sendBlockUpdated(packet.pos, speaker.getBlockState(), speaker.getBlockState(), Block.UPDATE_ALL);
        });
    }

    /**
     * Pitch and yaw offset are set together from one packet, so both land before the single block
     * update below.
     */
    private static void handleSpeakerAimPacket(SpeakerAimC2SPacket packet, ServerPayloadContext context) {
        context.queue(() -> {
            ServerPlayer player = context.player();
            if (player == null) return;
            SpeakerBlockEntity speaker = editableSpeaker(player, packet.pos);
            if (speaker == null) return;
            speaker.setPitch(packet.pitch);
            speaker.setYawOffset(packet.yaw);
            // Push the new aim to clients.
            Players.level(player).sendBlockUpdated(packet.pos, speaker.getBlockState(), speaker.getBlockState(), Block.UPDATE_ALL);
        });
    }

    /**
     * Playback controls are passed on to AudioManager with all of the packet's string, int and
     * long data plus the player. No lock or edit check happens here, so any permission rule must
     * come from handleControl.
     */
    private static void handleSpeakerControlPacket(SpeakerControlC2SPacket packet, ServerPayloadContext context) {
        context.queue(() -> {
            ServerPlayer player = context.player();
            if (player == null) return;
            // SHARE_STOP is a teardown and is never gated on reach.
            boolean withinReach = packet.action == SpeakerControlC2SPacket.Action.SHARE_STOP
                    || player.distanceToSqr(packet.pos.getX(), packet.pos.getY(), packet.pos.getZ()) < 96*96;
            // Actions other than SHARE_STOP need the player within 96 blocks; an out-of-range
            // request is dropped silently.
            if (withinReach) {
                AudioManager.get().handleControl(packet.pos, packet.action, packet.stringData, packet.intData, packet.longData, player);
            }
        });
    }

    /**
     * The delay in milliseconds is stored as sent, and the block update pushes it to clients the
     * same way as range and volume.
     */
    private static void handleSpeakerDelayPacket(SpeakerDelayC2SPacket packet, ServerPayloadContext context) {
        context.queue(() -> {
            ServerPlayer player = context.player();
            if (player == null) return;
            SpeakerBlockEntity speaker = editableSpeaker(player, packet.pos);
            if (speaker == null) return;
            speaker.setDelayMs(packet.delayMs);
            Players.level(player).sendBlockUpdated(packet.pos, speaker.getBlockState(), speaker.getBlockState(), Block.UPDATE_ALL);
        });
    }

    private static void handleSpeakerVolumePacket(SpeakerVolumeC2SPacket packet, ServerPayloadContext context) {
        context.queue(() -> {
            ServerPlayer player = context.player();
            if (player == null) return;
            SpeakerBlockEntity speaker = editableSpeaker(player, packet.pos);
            if (speaker == null) return;
            speaker.setVolumePercent(packet.volumePercent);
            // Sync the new volume to clients.
            Players.level(player).sendBlockUpdated(packet.pos, speaker.getBlockState(), speaker.getBlockState(), Block.UPDATE_ALL);
        });
    }

    /**
     * Asks for a listing of the media folder for the receiver at p.pos; the reply comes back as a
     * MediaBrowseReplyS2CPacket handled by the open browse screen on the client.
     */
    private static void handleMediaBrowseRequest(MediaBrowseRequestC2SPacket p, ServerPayloadContext c) {
        c.queue(() -> {
            ServerPlayer player = c.player();
            if (player == null) return;
            // Reach, the server config switch, the loaded receiver and its control lock are
            // checked in that order; only the lock failure sends a message.
            if (player.distanceToSqr(p.pos.getX(), p.pos.getY(), p.pos.getZ()) >= 96 * 96) return;
            if (!SoundstageConfig.enableMediaFolder()) return;
            ServerLevel level = Players.level(player);
            if (!(WorldAccess.blockEntityIfLoaded(level, p.pos) instanceof IAudioReceiver rx)) return;
            if (!rx.mayControl(player)) {
                PlayerMessage.actionBar(player, Component.literal("Receiver is locked!"));
                return;
            }
            com.callaza.soundstage.audio.media.MediaBrowseRequests.handle(level, player, p.pos);
        });
    }

    /**
     * Sets how video is fitted on a screen wall. The fit mode arrives as an ordinal index into
     * FitMode.values(), so the handler must check its bounds before indexing.
     */
    private static void handleScreenFitModePacket(ScreenFitModeC2SPacket p, ServerPayloadContext c) {
        c.queue(() -> {
            ServerPlayer player = c.player();
            if (player == null) return;
            if (player.distanceToSqr(p.pos.getX(), p.pos.getY(), p.pos.getZ()) >= 96 * 96) return;
            ServerLevel level = Players.level(player);
            if (!(WorldAccess.blockEntityIfLoaded(level, p.pos) instanceof ScreenBlockEntity screen)) return;
            ScreenBlockEntity.FitMode[] modes = ScreenBlockEntity.FitMode.values();
            // A negative index or one at or past the number of modes is ignored, so a bad value
            // from the client can't throw ArrayIndexOutOfBoundsException.
            if (p.fitMode < 0 || p.fitMode >= modes.length) return;
            ScreenBlockEntity.FitMode mode = modes[p.fitMode];
            // Only players who may control the display's receiver can change its fit.
            BlockPos rxPos = screen.getReceiverPos();
            // A screen with no linked receiver, or whose receiver is not loaded, skips the lock
            // check and can be changed by anyone in reach.
            if (rxPos != null && WorldAccess.blockEntityIfLoaded(level, rxPos)
                    instanceof IAudioReceiver rx
                    && !rx.mayControl(player)) {
                PlayerMessage.actionBar(player, Component.literal("This display's receiver is locked!"));
                return;
            }
            // Set the fit on every block of the wall, re-derived from the server-side block facing.
            // (The fit-not-applied staging fault limits it to the targeted block.)
            Direction facing = screen.getBlockState().getValue(ScreenBlock.FACING);
            // The wall layout is found from the targeted block and the facing read from the
            // server's block state, not from anything the client sent.
            DisplayLayout layout = ScreenBlockEntity.findDisplay(level, p.pos, facing);
            List<BlockPos> members = RigStaging.fault("fit-not-applied")
                    ? List.of(p.pos) : ScreenBlockEntity.memberPositions(p.pos, facing, layout);
            // Positions whose block entity is unloaded or is no longer a screen are skipped, so a
            // partly loaded wall gets the mode only on its loaded screens.
            for (BlockPos mp : members) {
                if (WorldAccess.blockEntityIfLoaded(level, mp) instanceof ScreenBlockEntity member) {
                    member.setFitMode(mode);
                }
            }
        });
    }

    /**
     * Picks a subtitle track for whatever is playing on the receiver behind the targeted block,
     * which may be a screen or the receiver itself.
     */
    private static void handleSubtitleChoicePacket(SubtitleChoiceC2SPacket p, ServerPayloadContext c) {
        c.queue(() -> {
            ServerPlayer player = c.player();
            if (player == null) return;
            if (player.distanceToSqr(p.pos().getX(), p.pos().getY(), p.pos().getZ()) >= 96 * 96) return;
            // Resolve the receiver from whatever was targeted (a screen, or the receiver itself).
            ServerLevel level = Players.level(player);
            // A screen resolves to its linked receiver's position, which may be null; a receiver
            // resolves to its own position; any other block resolves to null and the request ends.
            BlockPos rxPos =
                    WorldAccess.blockEntityIfLoaded(level, p.pos())
                            instanceof ScreenBlockEntity s ? s.getReceiverPos()
                          : WorldAccess.blockEntityIfLoaded(level, p.pos())
                            instanceof IAudioReceiver ? p.pos() : null;
            if (rxPos == null) return;
            // A locked receiver's subtitles aren't anyone's to switch.
            if (!(WorldAccess.blockEntityIfLoaded(level, rxPos)
                    instanceof IAudioReceiver rx)) return;
            if (!rx.mayControl(player)) {
                PlayerMessage.actionBar(player, Component.literal("This display's receiver is locked!"));
                return;
            }
            // The scheduler is looked up by receiver position; a missing scheduler or video relay
            // is reported to the player the same way as a choice the relay refuses.
            TrackScheduler sched =
                    com.callaza.soundstage.audio.AudioManagerState.scheduler(rxPos, level);
            VideoRelay vr = sched == null ? null : sched.videoRelay();
            // chooseSubtitles returns false when the choice can't be applied, and that case gets
            // the same action-bar message as having nothing playing.
            if (vr == null || !vr.chooseSubtitles(p.choice())) {
                PlayerMessage.actionBar(player, Component.literal("Nothing playing has subtitles to choose."));
            }
        });
    }

    /**
     * Removes a screen's link to its receiver; after reach and type checks, all further rules,
     * including who may unlink, are left to SpeakerLinkItem.unlinkDisplay.
     */
    private static void handleDisplayUnlinkPacket(DisplayUnlinkC2SPacket p, ServerPayloadContext c) {
        c.queue(() -> {
            ServerPlayer player = c.player();
            if (player == null) return;
            if (player.distanceToSqr(p.pos.getX(), p.pos.getY(), p.pos.getZ()) >= 96 * 96) return;
            ServerLevel level = Players.level(player);
            if (!(WorldAccess.blockEntityIfLoaded(level, p.pos) instanceof ScreenBlockEntity screen)) return;
            // The already-resolved screen entity is passed along with its position, so the callee
            // does not need to look it up again.
            SpeakerLinkItem.unlinkDisplay(level, player, p.pos, screen);
        });
    }

    /**
     * Edits the receiver's play queue: remove, clear, move or jump to an entry. Locked receivers
     * answer with a chat message rather than the action-bar text used elsewhere.
     */
    private static void handleQueueOpPacket(QueueOpC2SPacket packet, ServerPayloadContext context) {
        context.queue(() -> {
            ServerPlayer player = context.player();
            if (player == null) return;
            if (player.distanceToSqr(packet.pos.getX(), packet.pos.getY(), packet.pos.getZ()) >= 96 * 96) return;
            ServerLevel level = Players.level(player);
            if (!(WorldAccess.blockEntityIfLoaded(level, packet.pos) instanceof IAudioReceiver rx)) return;
            if (!rx.mayControl(player)) {
                player.sendSystemMessage(Component.literal("This receiver is locked by the owner."));
                return;
            }
            // Record who is controlling this receiver.
            AudioManager.noteController(rx, player);
            // The controller is noted before this scheduler lookup, so it is recorded even when
            // the receiver has no scheduler and the operation ends here.
            TrackScheduler scheduler = AudioManager.get().getScheduler(packet.pos, level);
            if (scheduler == null) return;
            switch (packet.action) {
                case REMOVE -> scheduler.removeEntry(packet.entryId);
                case CLEAR -> scheduler.clearQueue();
                case MOVE -> scheduler.moveEntry(packet.entryId, packet.targetIndex);
                // REMOVE, CLEAR and MOVE need only mayControl, while PLAY_NOW must also pass
                // mayStartPlaying; when that check fails the request is dropped without a message.
                case PLAY_NOW -> {
                    // Jumping the queue replaces the music — same ownership rule as other starts.
                    if (AudioManager.get().mayStartPlaying(scheduler, player))
                        scheduler.playNow(packet.entryId);
                }
            }
        });
    }

    /**
     * Sets which channel a speaker plays for a receiver. Permission comes from the receiver's
     * lock, not the speaker's canEdit, and only a speaker already linked to that receiver can be
     * changed.
     */
    private static void handleSpeakerRoutingPacket(SpeakerRoutingC2SPacket packet, ServerPayloadContext context) {
        context.queue(() -> {
            ServerPlayer player = context.player();
            if (player == null) return;
            if (player.distanceToSqr(packet.receiverPos.getX(), packet.receiverPos.getY(), packet.receiverPos.getZ()) >= 96 * 96) return;

            // The receiver is read with getBlockEntity rather than blockEntityIfLoaded, unlike the
            // speaker lookup below.
            if (Players.level(player).getBlockEntity(packet.receiverPos) instanceof ReceiverBlockEntity receiver) {
                if (!receiver.mayControl(player)) {
                    player.sendSystemMessage(Component.literal("This receiver is locked by the owner."));
                    return;
                }
                // The speaker position must be in the receiver's own speaker list, so a client
                // can't re-route a speaker linked to some other receiver.
                if (!receiver.getSpeakers().contains(packet.speakerPos)) return;

                BlockEntity speakerBe = WorldAccess.blockEntityIfLoaded(Players.level(player), packet.speakerPos);
                if (speakerBe instanceof SpeakerBlockEntity speaker) {
                    // ChannelMode.valueOf throws IllegalArgumentException for an unknown name, and
                    // the empty catch below turns that into a silently ignored packet.
                    try {
                        ChannelMode newMode = ChannelMode.valueOf(packet.channelMode);
                        // Only apply modes the speaker block supports.
                        Block block = speakerBe.getBlockState().getBlock();
                        // A mode is applied only if it appears in the block's getValidModes array;
                        // a speaker block that isn't an AbstractSpeakerBlock accepts no mode at
                        // all.
                        boolean isValid = block instanceof AbstractSpeakerBlock asb && java.util.Arrays.asList(asb.getValidModes()).contains(newMode);
                        if (isValid) {
                            speaker.setChannelMode(newMode);
                            Players.level(player).sendBlockUpdated(packet.speakerPos, speaker.getBlockState(), speaker.getBlockState(), Block.UPDATE_CLIENTS | Block.UPDATE_NEIGHBORS);
                        }
                    } catch (Exception ignored) {}
                }
            }
        });
    }

    /**
     * Broadcast an {@link AudioPacket} to players in range of <em>any</em> source: the
     * receiver itself plus every connected speaker. Audio is attenuated by distance on the
     * client, so each speaker's position is its own audio source — gating on the receiver
     * alone would silence its far-side speakers.
     */
    public static void sendToTracking(ServerLevel level, BlockPos pos, List<BlockPos> targets, AudioPacket packet) {
        // The receiver's own position always comes first, followed by each linked speaker
        // position, so players near any one of them are included.
        List<BlockPos> emitters = new ArrayList<>();
        emitters.add(pos);
        // A null speaker list is allowed and means only the receiver's position is used for the
        // audience.
        if (targets != null) emitters.addAll(targets);
        for (ServerPlayer player : SpeakerAudience.collect(level, emitters)) {
            Network.sendToPlayer(player, packet);
        }
    }

    /**
     * Push track metadata to the viewers {@link MetadataViewers} finds for this receiver.
     */
    public static void sendMetadataToTracking(ServerLevel level, BlockPos pos, SpeakerMetadataS2CPacket packet) {
        // Unlike audio, metadata uses only the receiver position, and MetadataViewers decides who
        // counts as a viewer.
        for (ServerPlayer player : MetadataViewers.of(level, pos)) {
            Network.sendToPlayer(player, packet);
        }
    }
}
