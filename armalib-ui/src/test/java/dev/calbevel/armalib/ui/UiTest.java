/*
 * Drives the UI kit through a headless client. It checks a demo screen's drawing, clicks and close
 * button, a scrolling text line's offset over time, how toasts are replaced, expire and draw their
 * artwork, and how a streaming texture is reused or recreated when the upload size changes. The
 * first test reads what was drawn through extractGui's fills, blits and texts rather than
 * inspecting widgets.
 */
package dev.calbevel.armalib.ui;

import dev.calbevel.armalib.core.ui.Theme;

import java.awt.image.BufferedImage;
import java.nio.ByteBuffer;
import java.nio.file.Path;
import java.util.List;

import javax.imageio.ImageIO;

import net.fabricmc.loader.impl.launch.Host;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.GuiGraphicsExtractor.Drawn;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class UiTest {
    private static final String WIDE = "wider than its row";

    /**
     * Test screen with a pill button that runs once and then disables itself, and a switch bound
     * to the flag field.
     */
    static final class Demo extends UiScreen {
        int presses;
        boolean flag;

        Demo(Screen parent) {
            super(Component.literal("A title far too long to fit"), UiIcon.PLAY,
                    Theme.DEFAULT, parent, 200, 150);
        }

        @Override
        protected void build() {
            addRenderableWidget(new UiButton(theme, left(), bodyY() + 40, UiButton.widthFor(Component.literal("Play"),
                    true, 10, 7), 16, UiButton.Look.PILL, () -> presses++).icon(UiIcon.PLAY).iconSize(10)
                    .label(() -> Component.literal(presses == 0 ? "Play" : "Stop")).enabled(() -> presses == 0));
            addRenderableWidget(new UiSwitch(theme, right() - 24, bodyY() + 40, Component.literal("Flag"),
                    () -> flag, () -> flag = !flag));
        }

        @Override
        protected void drawContent(UiGraphics g, int mouseX, int mouseY, float partialTick) {
            heading(g, Component.literal("Section"), left(), bodyY(), right());
            paragraph(g, Component.literal("one two three four five"), left(), bodyY() + 12, 60, 2, theme.muted());
        }
    }

    @Test
    void screenDrawsPanelAndWidgetsAndClosesToParent() {
        Host.start();
        var mc = Minecraft.getInstance();
        var parent = new Demo(null);
        var demo = new Demo(parent);
        mc.setScreen(demo);
        mc.mouseHandler.moveTo(0, 0);
        Theme t = Theme.DEFAULT;
        assertTrue(mc.extractGui().drawn().stream().filter(d -> d.kind().equals("fill")).map(Drawn::argb).toList()
                .containsAll(List.of(t.backdrop(), t.panel(), t.header(), t.accent())));
        // The title is ellipsized to the panel, and the paragraph wraps at 60 px into two lines
        // with its second line cut and ellipsized.
        assertTrue(mc.extractGui().texts().containsAll(List.of("A title far too long...", "Section", "one two",
                "three f...", "Play")));
        // Pins the pill width for the Play label with a 10 px icon and padding 7.
        assertEquals(52, UiButton.widthFor(Component.literal("Play"), true, 10, 7));
        // Both widgets start at bodyY() + 40 (heights 16 and 12), so + 44 hits either one.
        int y = demo.bodyY() + 44;
        mc.mouseHandler.click(demo.left() + 5, y);
        // The first click makes presses 1, which disables the button, so this second click does
        // nothing and presses stays 1.
        mc.mouseHandler.click(demo.left() + 5, y);
        // The switch spans right() - 24 to right(), so right() - 12 lands on it and flips the
        // flag.
        mc.mouseHandler.click(demo.right() - 12, y);
        assertTrue(mc.extractGui().texts().contains("Stop"));
        assertEquals(1, demo.presses);
        assertTrue(demo.flag);

        // Aims at the header's close control; hovering it must show its Close tooltip, and
        // clicking it must restore the parent screen.
        int closeX = demo.panelX() + demo.panelW() - 14;
        int closeY = demo.panelY() + 12;
        mc.mouseHandler.moveTo(closeX, closeY);
        assertTrue(mc.extractGui().texts().contains("Close"));
        mc.mouseHandler.click(closeX, closeY);
        assertEquals(parent, mc.screen);
    }

    @Test
    void scrollingTextScrollsAndRestartsOnReset() throws InterruptedException {
        var line = new ScrollingText();
        assertEquals(10, textX(line));
        Thread.sleep(1300);
        // After about 1.3 s, text wider than its 60 px row has scrolled left of its start x;
        // reset() puts it back at x = 10.
        assertTrue(textX(line) < 10);
        line.reset();
        assertEquals(10, textX(line));
    }

    private static int textX(ScrollingText line) {
        var frame = new GuiGraphicsExtractor(200, 100);
        line.draw(UiGraphics.of(frame), Minecraft.getInstance().font, WIDE, Component.literal(WIDE), 10, 10, 60, -1);
        // The first drawn element is the text, so its x0 is the line's current left edge.
        return frame.drawn().get(0).x0();
    }

    @Test
    void toastsReplaceByTokenExpireAndDrawArtworkOrIcon(@TempDir Path dir) throws Exception {
        Host.start();
        var mc = Minecraft.getInstance();
        mc.setScreen(null);
        // The display-time option scales toast lifetimes. With 2.0, the 1000 ms toast is still
        // shown 40 ticks after replacement and is gone on the next tick.
        mc.options.notificationDisplayTime().set(2.0);
        UiToast.builder("now").title("A").displayMillis(1000).show();
        for (int i = 0; i < 20; i++) mc.tick();
        // Same token "now", so Second replaces A instead of stacking; only one toast is visible
        // afterwards.
        UiToast.builder("now").title("Second").displayMillis(1000).show();
        for (int i = 0; i < 40; i++) mc.tick();
        assertEquals(1, mc.getToastManager().visibleToasts().size());
        assertTrue(mc.extractGui().texts().contains("Second"));
        mc.tick();
        assertTrue(mc.getToastManager().visibleToasts().isEmpty());

        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", dir.resolve("art.png").toFile());
        UiToast.builder("art").title("Art").icon(UiIcon.PLAY).artwork(dir.resolve("art.png").toUri().toString()).show();
        // Artwork that cannot be loaded must not produce a blit, so exactly one blit is expected,
        // from the toast with real artwork.
        UiToast.builder("bad").title("Bad").icon(UiIcon.PLAY).artwork("file:/none.png").show();
        mc.tick();
        List<Drawn> blits = List.of();
        // Artwork loads in the background, so this polls for up to about 5 s until a blit appears.
        for (int i = 0; i < 500 && blits.isEmpty(); i++) {
            Thread.sleep(10);
            blits = mc.extractGui().drawn().stream().filter(d -> d.kind().equals("blit")).toList();
        }
        assertEquals(1, blits.size());
        assertTrue(blits.get(0).y1() <= UiToast.HEIGHT);
        // Every accent-coloured fill lies below the first toast's height, in the lower toast whose
        // artwork failed.
        assertEquals(List.of(true), mc.extractGui().drawn().stream()
                .filter(d -> d.kind().equals("fill") && d.argb() == Theme.DEFAULT.accent())
                .map(d -> d.y0() > UiToast.HEIGHT).distinct().toList());
        // Ticks long enough for both toasts to expire before the test ends.
        for (int i = 0; i < 300; i++) mc.tick();
    }

    @Test
    void streamingTextureRewritesAndRecreatesOnResize() {
        Host.start();
        var texture = new StreamingTexture("video");
        // A same-sized upload must rewrite the existing texture's texels in place, while a new
        // size must close it and allocate a new one; a zero width is rejected.
        texture.upload(ByteBuffer.allocateDirect(16), 2, 2);
        var first = texture.getTexture();
        texture.upload(ByteBuffer.allocateDirect(16).put(0, (byte) 0xFF), 2, 2);
        assertEquals(first, texture.getTexture());
        assertEquals((byte) 0xFF, first.texels().get(0));
        texture.upload(ByteBuffer.allocateDirect(48), 4, 3);
        assertTrue(first.isClosed());
        assertEquals(4, texture.getTexture().getWidth(0));
        assertThrows(IllegalArgumentException.class, () -> texture.upload(ByteBuffer.allocateDirect(4), 0, 1));
    }
}
