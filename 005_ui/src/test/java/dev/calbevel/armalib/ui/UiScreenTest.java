package dev.calbevel.armalib.ui;

import dev.calbevel.armalib.core.ui.Theme;

import java.util.List;

import net.fabricmc.loader.impl.launch.Host;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.GuiGraphicsExtractor.Drawn;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

class UiScreenTest {
    private static final String WIDE = "a line far wider than its row";

    static final class Demo extends UiScreen {
        int presses;
        boolean enabled = true;
        boolean flag;
        String label = "Play";

        Demo(Screen parent) {
            super(Component.literal("A title far too long for the header of this panel"), UiIcon.PLAY,
                    Theme.DEFAULT, parent, 200, 150);
        }

        @Override
        protected void build() {
            int w = UiButton.widthFor(Component.literal("Play"), true, 10, 7);
            addRenderableWidget(new UiButton(theme, left(), bodyY() + 40, w, 16, UiButton.Look.PILL, () -> presses++)
                    .icon(UiIcon.PLAY).iconSize(10).label(() -> Component.literal(label)).enabled(() -> enabled));
            addRenderableWidget(new UiSwitch(theme, right() - 24, bodyY() + 40, Component.literal("Flag"),
                    () -> flag, () -> flag = !flag));
        }

        @Override
        protected void drawContent(UiGraphics g, int mouseX, int mouseY, float partialTick) {
            heading(g, Component.literal("Section"), left(), bodyY(), right());
            paragraph(g, Component.literal("one two three four five"), left(), bodyY() + 12, 60, 2, theme.muted());
        }
    }

    @BeforeAll
    static void start() {
        Host.start();
    }

    private static boolean filled(GuiGraphicsExtractor frame, int argb) {
        return frame.drawn().stream().anyMatch(d -> d.kind().equals("fill") && d.argb() == argb);
    }

    @Test
    void screenDrawsItsPanelAndClosesToItsParent() {
        Minecraft mc = Minecraft.getInstance();
        Demo parent = new Demo(null);
        mc.setScreen(parent);
        Demo demo = new Demo(parent);
        mc.setScreen(demo);
        mc.mouseHandler.moveTo(0, 0);
        GuiGraphicsExtractor frame = mc.extractGui();
        assertEquals(new Drawn("fill", 0, 0, demo.width, demo.height, Theme.DEFAULT.backdrop(), null), frame.drawn().get(0));
        assertTrue(filled(frame, Theme.DEFAULT.panel()) && filled(frame, Theme.DEFAULT.header()));
        assertTrue(filled(frame, Theme.DEFAULT.accent()), "header icon");
        List<String> texts = frame.texts();
        assertTrue(texts.containsAll(List.of("A title far too long...", "Section", "one two", "three f...")), texts.toString());

        int closeX = demo.panelX() + demo.panelW() - 14;
        int closeY = demo.panelY() + 12;
        mc.mouseHandler.moveTo(closeX, closeY);
        assertTrue(mc.extractGui().drawn().stream().anyMatch(d -> d.kind().equals("tooltip") && d.text().equals("Close")));
        mc.mouseHandler.click(closeX, closeY);
        assertSame(parent, mc.screen);
    }

    @Test
    void buttonAndSwitchFollowTheirSuppliers() {
        Minecraft mc = Minecraft.getInstance();
        Demo demo = new Demo(null);
        mc.setScreen(demo);
        int y = demo.bodyY() + 44;
        assertEquals(7 + 10 + 4 + 24 + 7, UiButton.widthFor(Component.literal("Play"), true, 10, 7));
        assertTrue(mc.extractGui().texts().contains("Play"));
        mc.mouseHandler.click(demo.left() + 5, y);
        demo.enabled = false;
        mc.mouseHandler.click(demo.left() + 5, y);
        assertEquals(1, demo.presses);
        demo.label = "Stop";
        assertTrue(mc.extractGui().texts().contains("Stop"));

        mc.mouseHandler.click(demo.right() - 12, y);
        assertTrue(demo.flag);
    }

    @Test
    void scrollingTextScrollsAWideLineAndRestartsOnReset() throws InterruptedException {
        Minecraft mc = Minecraft.getInstance();
        ScrollingText line = new ScrollingText();
        assertEquals(10, textX(line, mc));
        Thread.sleep(1300);
        assertTrue(textX(line, mc) < 10);
        line.reset();
        assertEquals(10, textX(line, mc));
    }

    private static int textX(ScrollingText line, Minecraft mc) {
        GuiGraphicsExtractor frame = new GuiGraphicsExtractor(200, 100);
        line.draw(UiGraphics.of(frame), mc.font, WIDE, Component.literal(WIDE), 10, 10, 60, 0xFFFFFFFF);
        return frame.drawn().get(0).x0();
    }
}
