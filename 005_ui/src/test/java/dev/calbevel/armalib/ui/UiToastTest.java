package dev.calbevel.armalib.ui;

import dev.calbevel.armalib.core.ui.Theme;

import java.awt.image.BufferedImage;
import java.nio.file.Path;
import java.util.List;

import javax.imageio.ImageIO;

import net.fabricmc.loader.impl.launch.Host;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor.Drawn;
import net.minecraft.client.gui.components.toasts.ToastManager;
import net.minecraft.resources.Identifier;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class UiToastTest {
    @BeforeAll
    static void start() {
        Host.start();
    }

    /** Lets the toasts of an earlier test run out. */
    private static void drain(Minecraft mc) {
        for (int i = 0; i < 500 && !mc.getToastManager().visibleToasts().isEmpty(); i++) mc.tick();
    }

    @Test
    void showReplacesTheToastUnderItsTokenWhichHidesAfterItsTime() {
        Minecraft mc = Minecraft.getInstance();
        ToastManager toasts = mc.getToastManager();
        drain(mc);
        mc.options.notificationDisplayTime().set(2.0);
        UiToast.builder("now").title("First").displayMillis(1000).show();
        for (int i = 0; i < 20; i++) mc.tick();
        UiToast.builder("now").title("Second").displayMillis(1000).show();
        mc.tick();
        assertEquals(1, toasts.visibleToasts().size());
        assertTrue(mc.extractGui().texts().contains("Second"));
        for (int i = 0; i < 39; i++) mc.tick();
        assertEquals(1, toasts.visibleToasts().size());
        mc.tick();
        assertTrue(toasts.visibleToasts().isEmpty());
        mc.options.notificationDisplayTime().set(1.0);
    }

    @Test
    void artworkIsDrawnOnceLoadedAndAFailingUrlFallsBackToTheIcon(@TempDir Path dir) throws Exception {
        Minecraft mc = Minecraft.getInstance();
        drain(mc);
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", dir.resolve("art.png").toFile());
        UiToast.builder("art").title("Art").icon(UiIcon.PLAY).artwork(dir.resolve("art.png").toUri().toString()).show();
        UiToast.builder("bad").title("Bad").icon(UiIcon.PLAY).artwork(dir.resolve("none.png").toUri().toString()).show();
        mc.tick();
        List<Drawn> drawn = mc.extractGui().drawn();
        for (long end = System.currentTimeMillis() + 5000; blits(drawn).isEmpty() && System.currentTimeMillis() < end; ) {
            Thread.sleep(10);
            drawn = mc.extractGui().drawn();
        }
        List<Drawn> blits = blits(drawn);
        assertEquals(1, blits.size());
        assertTrue(blits.get(0).y1() <= UiToast.HEIGHT, "the art toast, in the top slots");
        assertEquals(8, mc.getTextureManager().getTexture(Identifier.parse(blits.get(0).text())).getTexture().getWidth(0));
        int accent = Theme.DEFAULT.accent();
        assertFalse(drawn.stream().anyMatch(d -> d.kind().equals("fill") && d.argb() == accent && d.y0() < UiToast.HEIGHT));
        assertTrue(drawn.stream().anyMatch(d -> d.kind().equals("fill") && d.argb() == accent && d.y0() > UiToast.HEIGHT));
    }

    private static List<Drawn> blits(List<Drawn> drawn) {
        return drawn.stream().filter(d -> d.kind().equals("blit")).toList();
    }
}
