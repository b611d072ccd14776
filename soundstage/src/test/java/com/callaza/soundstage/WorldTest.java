/*
 * Integration tests that start the mod in a Host and build one rig with all seven block kinds
 * along the east axis. They drive it through item use, client-to-server packets and host ticks,
 * then compare server and client block entities. The instance initializer places each block, adds
 * a second screen south of the first, and uses one link stack on the receiver and then on each
 * target. JUnit builds a new instance per test by default, so every test gets a fresh host and
 * rig.
 */
package com.callaza.soundstage;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.callaza.soundstage.block.IAudioReceiver;
import com.callaza.soundstage.block.ReceiverBlockEntity;
import com.callaza.soundstage.block.ScreenBlock;
import com.callaza.soundstage.block.ScreenBlockEntity;
import com.callaza.soundstage.block.speaker.AbstractSpeakerBlock;
import com.callaza.soundstage.block.speaker.SpeakerBlockEntity;
import com.callaza.soundstage.block.speaker.SpeakerFinish;
import com.callaza.soundstage.block.speaker.SpeakerSettings;
import com.callaza.soundstage.client.gui.AudioPlayerScreen;
import com.callaza.soundstage.client.gui.DisplayScreen;
import com.callaza.soundstage.client.gui.SpeakerConfigScreen;
import com.callaza.soundstage.core.ChannelMode;
import com.callaza.soundstage.network.AudioPacket;
import com.callaza.soundstage.network.DisplayUnlinkC2SPacket;
import com.callaza.soundstage.network.SpeakerAimC2SPacket;
import com.callaza.soundstage.network.SpeakerDelayC2SPacket;
import com.callaza.soundstage.network.SpeakerGrilleC2SPacket;
import com.callaza.soundstage.network.SpeakerRangeC2SPacket;
import com.callaza.soundstage.network.SpeakerRoutingC2SPacket;
import com.callaza.soundstage.network.SpeakerVolumeC2SPacket;
import com.callaza.soundstage.platforms.fabric.SoundstageFabric;
import com.callaza.soundstage.platforms.fabric.SoundstageFabricClient;
import com.callaza.soundstage.registry.ModBlocks;
import com.callaza.soundstage.registry.ModComponents;
import com.callaza.soundstage.util.Mobs;

import dev.calbevel.armalib.platform.client.ClientNetwork;

import java.io.File;
import java.util.List;
import java.util.UUID;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.loader.impl.launch.Host;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.level.ServerPlayerGameMode;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.storage.TagValueInput;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

/** The blocks, from the mod's start in the stand-in host, on a rig of every block. */
class WorldTest {
    /**
     * Blocks sit two apart: SATELLITE is list index 1, SUB index 3, RX the receiver at index 5 and
     * SCREEN the screen at index 6.
     */
    static final BlockPos SPEAKER = new BlockPos(0, 64, 0), SATELLITE = SPEAKER.east(2), SUB = SPEAKER.east(6), RX = SPEAKER.east(10), SCREEN = SPEAKER.east(12);
    final Host host = Host.start();
    final ServerLevel level = host.serverLevel();
    final ServerPlayer player = host.player();
    final ReceiverBlockEntity rx;

    {
        player.snapTo(0.5, 64, -4.5, 90, 0);
        var blocks = List.of(ModBlocks.SPEAKER_BLOCK, ModBlocks.SATELLITE_SPEAKER_BLOCK, ModBlocks.CENTER_SPEAKER_BLOCK,
                ModBlocks.SUBWOOFER_BLOCK, ModBlocks.PARTY_BOX_BLOCK, ModBlocks.RECEIVER_BLOCK, ModBlocks.SCREEN_BLOCK);
        // Block i lands at SPEAKER.east(2 * i), so the list order must match the position
        // constants.
        for (int i = 0; i < 7; i++) use(player, new ItemStack(blocks.get(i).get()), SPEAKER.east(2 * i));
        // A second screen beside the first forms a two-cell wall that shares the link made on
        // SCREEN.
        use(player, new ItemStack(ModBlocks.SCREEN_BLOCK.get()), SCREEN.south());
        ItemStack link = new ItemStack(ModBlocks.SPEAKER_LINK_ITEM.get());
        // RX is clicked first, then each target; the tests expect SPEAKER, SUB and the screen wall
        // to be tied to RX.
        for (BlockPos pos : List.of(RX, SPEAKER, SUB, SCREEN)) use(player, link, pos);
        rx = be(RX, false);
    }

    void use(Player who, ItemStack stack, BlockPos pos) {
        // Air at pos is replaceable, so a placed block lands on pos itself; the tick carries the
        // change to the client.
        ServerPlayerGameMode.useItemOn(who, who.level(), stack, InteractionHand.MAIN_HAND, new BlockHitResult(Vec3.ZERO, Direction.UP, pos, false));
        host.tick();
    }

    /**
     * Casts to the type the caller assigns, so a wrong type fails there; client picks the synced
     * client copy.
     */
    @SuppressWarnings("unchecked")
    <T> T be(BlockPos pos, boolean client) { return (T) (client ? host.clientLevel() : level).getBlockEntity(pos); }

    void send(CustomPacketPayload... payloads) {
        // Sends each payload as the local client, then two ticks pass before the caller reads
        // either side.
        for (CustomPacketPayload payload : payloads) ClientNetwork.sendToServer(payload);
        host.tick(2);
    }

    @Test
    void startsOnBothSidesDeclaringEveryPayloadWithRigStagingOff() throws Exception {
        assertTrue(Host.entrypointsRan().containsAll(List.of("main " + SoundstageFabric.class.getName(), "client " + SoundstageFabricClient.class.getName())));
        // Resolves the network package's class directory, which works only while the classes sit
        // on the file system, not in a jar.
        File network = new File(AudioPacket.class.getResource(".").toURI());
        for (String file : network.list((dir, name) -> name.endsWith("Packet.class"))) {
            String packet = AudioPacket.class.getPackageName() + "." + file.replace(".class", "");
            // Every class ending in Packet must expose a public static TYPE field.
            var type = (CustomPacketPayload.Type<?>) Class.forName(packet).getField("TYPE").get(null);
            (file.contains("C2S") ? PayloadTypeRegistry.playC2S() : PayloadTypeRegistry.playS2C()).codec(type);
        }
        // RigStaging must be inactive and answer false for the fault and for both stage names
        // asked.
        assertFalse(RigStaging.ACTIVE || RigStaging.fault("range-ignored") || RigStaging.sessionStages("soundstage:woofer-moves", "broken-shader"));
    }

    @Test
    void eachBlockPlacesTurnedAndOwnedAndOpensItsScreen() {
        for (int i = 0; i < 7; i++) {
            BlockEntity server = be(SPEAKER.east(2 * i), false);
            // Indices 0 to 5 carry ROTATION, expected at 12 for this player's yaw; the screen at
            // index 6 carries FACING instead.
            if (i < 6) assertEquals(12, server.getBlockState().getValue(AbstractSpeakerBlock.ROTATION));
            else assertEquals(Direction.EAST, server.getBlockState().getValue(ScreenBlock.FACING));
            if (server instanceof IAudioReceiver receiver) assertEquals(player.getUUID(), receiver.getOwnerUUID());
            use(host.localPlayer(), ItemStack.EMPTY, server.getBlockPos());
            // Indices 0 to 3 (speaker, satellite, center, subwoofer) open the config screen, 4 and
            // 5 (party box, receiver) the audio player, and 6 the display screen.
            assertEquals(i < 4 ? SpeakerConfigScreen.class : i < 6 ? AudioPlayerScreen.class : DisplayScreen.class, Minecraft.getInstance().screen.getClass());
        }
    }

    @Test
    void linksSpeakersAndWallsAndUnlinksAWall() {
        // Only the two linked speakers are listed, in link order; screens are not.
        assertEquals(List.of(SPEAKER, SUB), this.<ReceiverBlockEntity>be(RX, true).getSpeakers());
        assertEquals(RX, this.<SpeakerBlockEntity>be(SPEAKER, true).getReceiverPos());
        // The south cell was never clicked with the link item, yet it shares the wall's receiver.
        assertEquals(RX, this.<ScreenBlockEntity>be(SCREEN.south(), true).getReceiverPos());
        send(new DisplayUnlinkC2SPacket(SCREEN));
        assertNull(this.<ScreenBlockEntity>be(SCREEN.south(), true).getReceiverPos());
    }

    @Test
    void tuningIsClampedToValidModesAndSynced() {
        // Every value sent lies outside what the expected settings keep, and SUB also asks for
        // LEFT.
        send(new SpeakerRangeC2SPacket(SPEAKER, 500), new SpeakerAimC2SPacket(SPEAKER, 200, -400), new SpeakerDelayC2SPacket(SPEAKER, -5), new SpeakerVolumeC2SPacket(SPEAKER, 150),
                new SpeakerGrilleC2SPacket(SPEAKER, false), new SpeakerRoutingC2SPacket(RX, SPEAKER, "LEFT"),
                new SpeakerRoutingC2SPacket(RX, SUB, "LEFT"));
        SpeakerBlockEntity client = be(SPEAKER, true);
        assertEquals(new SpeakerSettings(ChannelMode.LEFT, 90, -180, 128, 0, 100), client.settings());
        assertFalse(client.getBlockState().getValue(AbstractSpeakerBlock.GRILLE));
        // The subwoofer ignores the LEFT routing and stays MONO.
        assertEquals(ChannelMode.MONO, this.<SpeakerBlockEntity>be(SUB, false).getChannelMode());
    }

    @Test
    void othersLockRefusesTuningRelinkAndUnlinkAndTuningNeedsReach() {
        // Another owner plus a lock leaves the player no right to change RX.
        rx.setOwnerUUID(UUID.randomUUID());
        rx.setLocked(true);
        ItemStack link = new ItemStack(ModBlocks.SPEAKER_LINK_ITEM.get());
        // Link attempts on the party box at east(8) and on the wall, an unlink and a range change
        // all meet the lock.
        use(player, link, SPEAKER.east(8));
        use(player, link, SCREEN);
        send(new DisplayUnlinkC2SPacket(SCREEN), new SpeakerRangeC2SPacket(SPEAKER, 16));
        assertEquals("Receiver is locked!", player.actionBar().getString());
        rx.setLocked(false);
        // Now unlocked, but at x = 100 SPEAKER is out of reach, so this change must be refused for
        // distance alone.
        player.snapTo(100, 64, 0, 0, 0);
        send(new SpeakerRangeC2SPacket(SPEAKER, 16));
        // The wall still points at RX and the range is still the default after both phases.
        assertEquals(RX, this.<ScreenBlockEntity>be(SCREEN.south(), false).getReceiverPos());
        assertEquals(SpeakerBlockEntity.DEFAULT_RANGE, this.<SpeakerBlockEntity>be(SPEAKER, false).getRange());
    }

    @Test
    void casingBlocksAndWoolRefinishASpeakerAndAReceiverWhoseDropKeepsIt() {
        // Planks on a speaker set its casing and wool its grille; planks on the receiver set its
        // casing.
        use(player, new ItemStack(Blocks.OAK_PLANKS), SPEAKER);
        use(player, new ItemStack(Blocks.WHITE_WOOL), SPEAKER);
        use(player, new ItemStack(Blocks.OAK_PLANKS), RX);
        SpeakerFinish oak = SpeakerFinish.DEFAULT.withCasing(Blocks.OAK_PLANKS);
        assertEquals(List.of(oak.withGrille(Blocks.WHITE_WOOL), oak), List.of(this.<SpeakerBlockEntity>be(SPEAKER, true).getFinish(), this.<ReceiverBlockEntity>be(RX, true).getFinish()));
        // The receiver's drop, computed with its block entity, must carry the finish in the
        // SPEAKER_FINISH component.
        assertEquals(oak, Block.getDrops(rx.getBlockState(), level, RX, rx).get(0).get(ModComponents.SPEAKER_FINISH.get()));
    }

    @Test
    void stateSurvivesSavingAndBreakingAndReachesClients() {
        rx.setLocked(true);
        rx.setQueueData(List.of("media:a.wav"));
        SpeakerBlockEntity speaker = be(SATELLITE, false);
        speaker.setFinish(SpeakerFinish.DEFAULT.withGrille(Blocks.BLACK_WOOL));
        speaker.setDelayMs(120);
        var registries = level.registryAccess();
        // Save, build a fresh entity from the block, load and save again; equal tags mean nothing
        // was lost or added.
        for (BlockPos pos : List.of(RX, SATELLITE, SCREEN)) {
            BlockEntity saved = be(pos, false);
            var tag = saved.saveCustomOnly(registries);
            var loaded = ((EntityBlock) saved.getBlockState().getBlock()).newBlockEntity(pos, saved.getBlockState());
            loaded.loadWithComponents(TagValueInput.create(ProblemReporter.LOGGING, registries, tag));
            assertEquals(tag, loaded.saveCustomOnly(registries));
        }
        ItemStack item = Block.getDrops(speaker.getBlockState(), level, SATELLITE, speaker).get(0);
        level.setBlock(SATELLITE, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
        // Placing the drop two blocks south must restore settings and finish from the item,
        // checked on the client.
        use(player, item, SATELLITE.south(2));
        SpeakerBlockEntity again = be(SATELLITE.south(2), true);
        assertEquals(List.of(speaker.settings(), speaker.getFinish()), List.of(again.settings(), again.getFinish()));
        ReceiverBlockEntity client = be(RX, true);
        // The lock reaches the client, while the queue is expected to stay empty there.
        assertTrue(client.isLocked() && client.getQueueData().isEmpty());
    }

    @Test
    void parrotsAndAllaysDanceWhileTheSpeakerPlays() {
        // One parrot and one allay stand within 4 blocks of SPEAKER, which RX feeds.
        Mobs.spawnParrot(level, 1, 64, 1, true);
        Mobs.spawnAllay(level, 3, 64, 0);
        // Runs once playing, then once stopped; each expected array pairs one mob with the loop's
        // dancing value, 8 ticks after the change.
        for (int dancing = 1; dancing >= 0; dancing--) {
            rx.setPlaying(dancing == 1);
            host.tick(8);
            assertArrayEquals(new int[] {1, dancing}, Mobs.parrots(level, SPEAKER, 4));
            assertArrayEquals(new int[] {1, dancing}, Mobs.allays(level, SPEAKER, 4));
        }
    }
}
