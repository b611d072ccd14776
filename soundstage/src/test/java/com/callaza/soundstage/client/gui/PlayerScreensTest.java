/*
 * Opens the player screens the way the game does, by placing blocks and using them, then drives
 * the screens with clicks and key presses and checks the drawn texts and the server-side block
 * state. One host serves the whole class, so a shared counter gives each placed block its own x
 * position and tests do not share blocks. Clicks find elements by their exact drawn text or by
 * fixed offsets from the panel's right edge and top. Each click is followed by a tick so packets
 * and screen rebuilds settle before the next check. The last two tests send server-to-client
 * packets directly and check the sign-in prompt and the now-playing toast with its appearance
 * option.
 */
package com.callaza.soundstage.client.gui;

import com.callaza.soundstage.audio.AudioManager;
import com.callaza.soundstage.audio.PlaybackTest;
import com.callaza.soundstage.block.IAudioReceiver;
import com.callaza.soundstage.block.ReceiverBlockEntity;
import com.callaza.soundstage.block.speaker.AbstractSpeakerBlock;
import com.callaza.soundstage.block.speaker.SpeakerBlockEntity;
import com.callaza.soundstage.config.AppearanceConfigSpec;
import com.callaza.soundstage.config.SoundstageAppearance;
import com.callaza.soundstage.core.ChannelMode;
import com.callaza.soundstage.network.NowPlayingS2CPacket;
import com.callaza.soundstage.network.OAuthRequestS2CPacket;
import com.callaza.soundstage.registry.ModBlocks;

import dev.calbevel.armalib.platform.network.Network;

import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.impl.launch.Host;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor.Drawn;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayerGameMode;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.BlockHitResult;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The player screens, opened as the game does and driven through the stand-in's input. */
class PlayerScreensTest {
    private static final Minecraft MC = Minecraft.getInstance();
    private static Host host;
    /**
     * Counts the blocks placed so far; the n-th block goes to x = 3n, y = 0, z = 4, so no two
     * placements in the class share a position.
     */
    private static int placed;

    @BeforeAll
    static void start() { host = Host.start(); }

    /** Places the block as the player does and uses it, opening its screen. */
    private static BlockPos use(Block block) {
        BlockPos pos = new BlockPos(placed++ * 3, 0, 4);
        // Setting the state only notifies clients; setPlacedBy then runs the block's own placement
        // step with the server player as placer, as a real placement would.
        host.serverLevel().setBlock(pos, block.defaultBlockState(), Block.UPDATE_CLIENTS);
        block.setPlacedBy(host.serverLevel(), pos, block.defaultBlockState(), host.player(), ItemStack.EMPTY);
        host.tick();
        // The tick lets the client receive the block before it is used from the client side.
        use(pos);
        return pos;
    }

    private static void use(BlockPos pos) {
        // Uses the block as the local player in the client level, with an empty main hand, hitting
        // the block's centre on its top face.
        ServerPlayerGameMode.useItemOn(host.localPlayer(), host.clientLevel(), ItemStack.EMPTY, InteractionHand.MAIN_HAND,
                new BlockHitResult(pos.getCenter(), Direction.UP, pos, false));
    }

    @SuppressWarnings("unchecked")
    private static <T> T server(BlockPos pos) { return (T) host.serverLevel().getBlockEntity(pos); }

    /**
     * shows matches any drawn text that contains part, while text needs an exact match and throws
     * if none is drawn.
     */
    private static boolean shows(String part) { return MC.extractGui().texts().stream().anyMatch(t -> t.contains(part)); }

    private static Drawn text(String text) { return MC.extractGui().drawn().stream().filter(d -> text.equals(d.text())).findFirst().orElseThrow(); }

    /**
     * Clicks the horizontal middle of the text, 4 pixels below its top; the GUI is extracted three
     * times, once per coordinate.
     */
    private static void click(String text) { click((text(text).x0() + text(text).x1()) / 2.0, text(text).y0() + 4); }

    private static void click(double x, double y) {
        MC.mouseHandler.click(x, y);
        host.tick();
    }

    /**
     * The x that lies 12 pixels inside the right edge of a centred panel of that width; for
     * example, a 640-wide screen and a 320 panel give (640 + 320) / 2 - 12 = 468.
     */
    private static int right(int panelWidth) { return (MC.screen.width + panelWidth) / 2 - 12; }

    private static int top() { return ((AudioPlayerScreen) MC.screen).panelY(); }

    @Test
    void playerTabsSwitchAndMetadataFills() {
        use(ModBlocks.RECEIVER_BLOCK.get());
        // Before any tick the queue tab shows an empty queue and no Browse server; the button
        // appears only after the 20 ticks.
        assertTrue(shows("0 tracks") && !shows("Browse server"));
        host.tick(20);
        assertTrue(shows("Browse server"), "the media-folder flag rebuilt the panel");
        click("Settings");
        // Each tab click replaces the other tab's content: Settings hides Up next and Queue brings
        // it back.
        assertTrue(shows("Level loudness") && !shows("Up next"));
        click("Queue");
        assertTrue(shows("Up next"));
    }

    @Test
    void queueTabQueuesEditsClearsAndBrowses() throws Exception {
        BlockPos pos = use(ModBlocks.RECEIVER_BLOCK.get());
        host.tick(20);
        click("Paste a link or file");
        // Key 257 is the Enter the assertion message names; on an empty field it must not start
        // playback.
        MC.keyboardHandler.press(257);
        host.tick();
        assertFalse(AudioManager.get().getScheduler(pos, host.serverLevel()).isPlaying(), "Enter on an empty field");
        // A socket bound to port 0 gets a free local port, so the links point at a listener that
        // this test never accepts from.
        try (ServerSocket silent = new ServerSocket(0)) {
            // The first three links are submitted with Enter and the last with Add, covering both
            // ways to queue.
            for (String name : List.of("alpha", "beta", "gamma", "delta")) {
                MC.keyboardHandler.type("http://localhost:" + silent.getLocalPort() + "/" + name);
                if (name.equals("delta")) click("Add");
                else MC.keyboardHandler.press(257);
            }
            host.tick();
            // Four links were submitted, yet three tracks are listed, with beta and gamma among
            // them.
            assertTrue(shows("3 tracks") && shows("beta") && shows("gamma"));
            // Row buttons sit at fixed offsets from the right edge: 40 pixels in moves a row up
            // and 8 pixels in removes it; top + 62 is the row used by the two toggles below.
            int right = right(320), top = top() + 62;
            click(right - 40, text("delta").y0() + 4);
            assertTrue(text("delta").y0() < text("gamma").y0(), "moved up");
            click(right - 8, text("beta").y0() + 4);
            click("gamma");
            assertTrue(shows("1 tracks") && !shows("beta") && !shows("gamma"), "removed, then played");
            // The two clicks 138 and 156 pixels left of the right edge must together turn on loop
            // mode 1 and shuffle.
            click(right - 138, top);
            click(right - 156, top);
            IAudioReceiver rx = server(pos);
            assertTrue(rx.getLoopMode() == 1 && rx.isShuffle());
            // The first click only arms Clear and relabels it; the second click empties the queue.
            click("Clear");
            assertTrue(shows("1 tracks"), "a clear needs arming");
            click("Click again to clear");
            assertTrue(shows("The queue is empty"));
            // A file created in the server media folder must be listed after Browse server and two
            // ticks, and picking it returns to the player screen with the file shown; deleteOnExit
            // removes it when the JVM exits.
            Files.createFile(PlaybackTest.media().resolve("ssgui-song.wav")).toFile().deleteOnExit();
            click("Browse server");
            host.tick(2);
            click("ssgui-song.wav");
            assertInstanceOf(AudioPlayerScreen.class, MC.screen);
            assertTrue(shows("ssgui-song.wav"));
        }
    }

    /**
     * Settings toggles sit 12 pixels inside the right edge of the 320-wide panel, one per row, 46
     * pixels apart starting 50 under the panel top; the settings test uses row 0 for levelling and
     * row 1 for the lock.
     */
    private static void flip(int row) { click(right(320) - 12, top() + 50 + row * 46); }

    @Test
    void settingsTabLockIsForOwnerOrOperator() {
        BlockPos pos = use(ModBlocks.RECEIVER_BLOCK.get());
        ReceiverBlockEntity rx = server(pos);
        // A random owner makes the player a stranger: levelling can still be switched, but the
        // lock is refused until both the client and the server player have permission level 2.
        rx.setOwnerUUID(UUID.randomUUID());
        host.tick();
        click("Settings");
        assertTrue(shows("Only the owner or an operator"));
        flip(0);
        flip(1);
        assertTrue(rx.isLevelling() && !rx.isLocked());
        host.localPlayer().setPermissionLevel(2);
        host.player().setPermissionLevel(2);
        assertTrue(shows("As an operator"));
        flip(1);
        assertTrue(rx.isLocked());
        // Share on the settings tab opens the live-input screen.
        click("Share");
        assertInstanceOf(LiveInputScreen.class, MC.screen);
    }

    private static void step(String row, String button) {
        // Takes the button with the given label drawn within 3 pixels of the row text's top, so a
        // + or - from another row is never chosen.
        int y = text(row).y0();
        Drawn d = MC.extractGui().drawn().stream().filter(b -> button.equals(b.text()) && Math.abs(b.y0() - y) < 3).findFirst().orElseThrow();
        click((d.x0() + d.x1()) / 2.0, y + 4);
    }

    @Test
    void speakerScreenSendsEachSetting() {
        BlockPos rxPos = use(ModBlocks.RECEIVER_BLOCK.get()), pos = use(ModBlocks.SPEAKER_BLOCK.get());
        // A freshly placed speaker has no receiver, so its screen shows no channel setting.
        assertFalse(shows("Channel"), "unlinked");
        ((ReceiverBlockEntity) server(rxPos)).addSpeaker(pos);
        // The link is made on both ends and the block update sent, so the client sees a linked
        // speaker when it is used again.
        SpeakerBlockEntity speaker = server(pos);
        speaker.setReceiverPos(rxPos);
        host.serverLevel().sendBlockUpdated(pos, speaker.getBlockState(), speaker.getBlockState(), Block.UPDATE_CLIENTS);
        host.tick();
        use(pos);
        // One step changes pitch by 5°, range by 8 blocks, delay by 10 ms and volume by 10 points,
        // per the expected texts below.
        step("Pitch: 0°", "+");
        step("Range: 32 blocks", "+");
        step("Delay: 0 ms", "+");
        step("Volume: 100%", "-");
        for (String value : List.of("Pitch: 5°", "Range: 40 blocks", "Delay: 10 ms", "Volume: 90%")) assertTrue(shows(value), value);
        // The grille toggle sits 12 pixels inside the right edge of the 240-wide speaker panel, on
        // the Grille row.
        click(right(240) - 12, text("Grille").y0() + 4);
        click("Left");
        // The check reads the client-side block entity, so each change must reach the server and
        // come back.
        SpeakerBlockEntity shown = (SpeakerBlockEntity) host.clientLevel().getBlockEntity(pos);
        assertTrue(!shown.getBlockState().getValue(AbstractSpeakerBlock.GRILLE) && shown.getChannelMode() == ChannelMode.LEFT);
    }

    @Test
    void signInRequestOpensThePromptWithTheWholeAddress() {
        String url = "https://login.example.com/oauth2/v2.0/devicecode?client=soundstage&tenant=common&x=1234";
        Network.sendToPlayer(host.player(), new OAuthRequestS2CPacket(url, "WXYZ-1234"));
        host.tick(2);
        assertInstanceOf(OAuthScreen.class, MC.screen);
        // The texts are joined without separators, so the address still matches if it is drawn
        // over several lines.
        assertTrue(String.join("", MC.extractGui().texts()).contains(url) && shows("WXYZ-1234"));
    }

    /**
     * Each x names a separate receiver position, and the packet carries Artist and an empty string
     * beside the title.
     */
    private static void nowPlaying(int x, String title) { Network.sendToPlayer(host.player(), new NowPlayingS2CPacket(new BlockPos(x, 0, 0), title, "Artist", "")); }

    @Test
    void nowPlayingToastAndItsOption() throws Exception {
        MC.setScreen(null);
        nowPlaying(1, "First");
        nowPlaying(1, "Second");
        nowPlaying(2, "Other");
        host.tick(2);
        // A newer title for the same receiver replaces the older one, while a different receiver
        // keeps its own entry.
        assertTrue(shows("Now Playing") && shows("Second") && shows("Other") && !shows("First"));
        Path file = FabricLoader.getInstance().getConfigDir().resolve("soundstage-appearance.json");
        // Writing trackChangeToast false and reinstalling the appearance config turns the toast
        // off for the next packet; the file is deleted and the config reinstalled before the
        // check, so the toast must stay hidden even after the option is restored.
        Files.writeString(file, "{\"trackChangeToast\": false}");
        SoundstageAppearance.install(new AppearanceConfigSpec());
        nowPlaying(3, "Hidden");
        host.tick(2);
        Files.delete(file);
        SoundstageAppearance.install(new AppearanceConfigSpec());
        assertFalse(shows("Hidden"));
    }
}
