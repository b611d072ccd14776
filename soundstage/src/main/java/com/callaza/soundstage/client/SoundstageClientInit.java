package com.callaza.soundstage.client;

import com.callaza.soundstage.RigStaging;
import com.callaza.soundstage.block.ReceiverBlockEntity;
import com.callaza.soundstage.block.ScreenBlockEntity;
import com.callaza.soundstage.block.speaker.SpeakerBlockEntity;
import com.callaza.soundstage.client.audio.AudioDecoder;
import com.callaza.soundstage.client.audio.ClientAudioReceiver;
import com.callaza.soundstage.client.audio.LinuxShareOutput;
import com.callaza.soundstage.client.audio.LiveInputClient;
import com.callaza.soundstage.client.gui.AudioPlayerScreen;
import com.callaza.soundstage.client.gui.DisplayScreen;
import com.callaza.soundstage.client.gui.SpeakerConfigScreen;
import com.callaza.soundstage.client.render.BlockItemRenderer;
import com.callaza.soundstage.client.render.ReceiverBlockEntityRenderer;
import com.callaza.soundstage.client.render.ScreenBlockEntityRenderer;
import com.callaza.soundstage.client.render.ScreenOverlay;
import com.callaza.soundstage.client.render.SoundstageRenderTypes;
import com.callaza.soundstage.client.render.SpeakerBlockEntityRenderer;
import com.callaza.soundstage.client.render.StaticMesh;
import com.callaza.soundstage.client.video.ClientDisplayInfo;
import com.callaza.soundstage.client.video.ClientSubtitleOptions;
import com.callaza.soundstage.client.video.ClientSubtitles;
import com.callaza.soundstage.client.video.ClientVideoReceivers;
import com.callaza.soundstage.client.video.NowPlayingCards;
import com.callaza.soundstage.network.NetworkHandler;
import com.callaza.soundstage.registry.ModBlockEntities;

import dev.calbevel.armalib.platform.client.ClientRegistration;
import dev.calbevel.armalib.platform.client.event.ClientLifecycleEvents;
import dev.calbevel.armalib.platform.client.event.ClientPlayerEvents;
import dev.calbevel.armalib.platform.client.event.ClientTickEvents;
import dev.calbevel.armalib.platform.client.event.LevelRenderEvents;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;

import org.slf4j.LoggerFactory;

/**
 * Client-side initialization for Soundstage.
 */
public class SoundstageClientInit {

    public static void clientEntrypoint() {
        init();
    }

    public static void clientSetup() {
        // Nothing to set up here; all client wiring happens in init().
    }

    public static void openSpeakerScreen(SpeakerBlockEntity sbe) {
        Minecraft.getInstance().setScreen(new AudioPlayerScreen(sbe));
    }

    public static void openReceiverScreen(ReceiverBlockEntity rbe) {
        Minecraft.getInstance().setScreen(new AudioPlayerScreen(rbe));
    }

    public static void openSpeakerConfigScreen(SpeakerBlockEntity sbe) {
        Minecraft.getInstance().setScreen(new SpeakerConfigScreen(sbe));
    }

    public static void openDisplayScreen(ScreenBlockEntity screen) {
        Minecraft.getInstance().setScreen(new DisplayScreen(screen));
    }

    /** Releases per-server-session state when the local player crosses into a different level. */
    public static final ClientPlayerEvents.LevelChanged ON_LEVEL_CHANGED = (oldLevel, newLevel) -> {
        // The same wipe as on disconnect, except live input keeps running. Keep the two lists in
        // step.
        AudioDecoder.clear();
        ClientVideoReceivers.clear();
        ClientSubtitles.clear();
        ClientDisplayInfo.clear();
        ClientSubtitleOptions.clear();
        NowPlayingCards.clear();
        StaticMesh.invalidateAll();
    };

    public static void init() {
        NetworkHandler.initClient();

        // Client tick: drive live-input capture.
        ClientTickEvents.POST.register(mc -> LiveInputClient.tick());

        // Client tick: advance audio decoders.
        ClientTickEvents.POST.register(AudioDecoder::tick);

        // Client tick: advance video receivers and now-playing cards.
        ClientTickEvents.POST.register(mc -> {
            ClientVideoReceivers.tick();
            NowPlayingCards.tick();
        });

        // Remove the Linux virtual output on shutdown if this client created it.
        ClientLifecycleEvents.STOPPING.register(minecraft -> LinuxShareOutput.removeIfCreated());

        // Block entity renderers; the speaker family shares one renderer.
        ClientRegistration.blockEntityRenderer(ModBlockEntities.SPEAKER_BLOCK_ENTITY, SpeakerBlockEntityRenderer::new);
        // Each speaker entity type needs its own registration even where the class is shared.
        ClientRegistration.blockEntityRenderer(ModBlockEntities.SATELLITE_SPEAKER_BLOCK_ENTITY, SpeakerBlockEntityRenderer::new);
        ClientRegistration.blockEntityRenderer(ModBlockEntities.CENTER_SPEAKER_BLOCK_ENTITY,   SpeakerBlockEntityRenderer::new);
        ClientRegistration.blockEntityRenderer(ModBlockEntities.SUBWOOFER_BLOCK_ENTITY,        SpeakerBlockEntityRenderer::new);
        ClientRegistration.blockEntityRenderer(ModBlockEntities.PARTY_BOX_BLOCK_ENTITY,        SpeakerBlockEntityRenderer::new);
        ClientRegistration.blockEntityRenderer(ModBlockEntities.RECEIVER_BLOCK_ENTITY,   ReceiverBlockEntityRenderer::new);
        ClientRegistration.blockEntityRenderer(ModBlockEntities.SCREEN_BLOCK_ENTITY,     ScreenBlockEntityRenderer::new);
        // Item-view renderer for block items, skipped when either staged control asks for no item
        // renderer. The codec is registered here because it is client-only.
        if (RigStaging.sessionStages("soundstage:item-and-cabinet-drawn", "no-item-renderer")
                || RigStaging.sessionStages("soundstage:item-icons", "no-item-renderer")) {
            // Either staged control skips the item renderer. Its codec is then not registered
            // either, and only the warning is logged.
            LoggerFactory.getLogger("Soundstage").warn(
                "Soundstage: red control — the item renderer is not registered (rig soundstage:item-and-cabinet-drawn)");
        } else {
            ClientRegistration.specialModelRenderer(
                    Identifier.fromNamespaceAndPath("soundstage", "block_item"),
                    BlockItemRenderer.Unbaked.CODEC);
        }

        // The textured spider pipeline gets its compiled form here.
        ClientRegistration.renderPipeline(SoundstageRenderTypes.SPIDER_PIPELINE,
                compiled -> SoundstageRenderTypes.spiderCompiled());
        // The no-depth spider pipeline, when present, is registered without an override.
        if (SoundstageRenderTypes.SPIDER_NO_DEPTH_PIPELINE != null) {
            // Registered only when this pipeline exists.
            ClientRegistration.renderPipeline(SoundstageRenderTypes.SPIDER_NO_DEPTH_PIPELINE,
                    compiled -> {});
        }

        // Per-frame static-mesh frees, run after the world's block entities are drawn.
        LevelRenderEvents.AFTER_BLOCK_ENTITIES.register(context -> {
            // Runs after every block-entity renderer this frame, so deferred mesh frees never land
            // between two of them.
            StaticMesh.flushDeferred();
            // End the audio receivers' render frame.
            ClientAudioReceiver.endRenderFrame();
        });

        // Draw the screen overlay after the level, with this frame's matrices.
        LevelRenderEvents.AFTER_LEVEL.register(context ->
                ScreenOverlay.drawAfterLevel(context.modelView(), context.projection()));

        // Disconnect: stop live input and drop all per-session client state.
        ClientPlayerEvents.LEAVE.register(player -> {
            // Live input stops first, then per-session state and cached meshes are dropped so
            // nothing carries into the next server.
            LiveInputClient.shutdown();
            AudioDecoder.clear();
            ClientVideoReceivers.clear();
            ClientSubtitles.clear();
            ClientDisplayInfo.clear();
            ClientSubtitleOptions.clear();
            NowPlayingCards.clear();
            StaticMesh.invalidateAll();
        });

        // The same wipe on level change.
        ClientPlayerEvents.LEVEL_CHANGED.register(ON_LEVEL_CHANGED);

        // Drop cached static meshes on resource reload.
        ClientRegistration.reloadListener(
            Identifier.fromNamespaceAndPath("soundstage", "static_meshes"),
            (ResourceManagerReloadListener) rm -> StaticMesh.invalidateAll()
        );
    }

}
