package com.callaza.soundstage.client.gui;

import com.callaza.soundstage.client.audio.LinuxShareOutput;
import com.callaza.soundstage.client.audio.LiveInputCapture;
import com.callaza.soundstage.client.audio.LiveInputClient;

import dev.calbevel.armalib.core.ui.Theme;
import dev.calbevel.armalib.ui.ScrollingText;
import dev.calbevel.armalib.ui.UiButton;
import dev.calbevel.armalib.ui.UiDraw;
import dev.calbevel.armalib.ui.UiGraphics;
import dev.calbevel.armalib.ui.UiIcon;
import dev.calbevel.armalib.ui.UiScreen;
import dev.calbevel.armalib.ui.UiText;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.CompletableFuture;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.util.Mth;

/**
 * Capture-device picker for streaming local audio into a receiver, with a live level meter so the
 * player can see at a glance whether the device is hearing anything.
 */
public class LiveInputScreen extends UiScreen {

    static final Theme THEME = ScreenTheme.THEME;

    private static final int WINDOW_WIDTH = 300;
    private static final int WINDOW_HEIGHT = 232;
    private static final int LIST_TOP = 44;
    private static final int LIST_BOTTOM = 110;
    /**
     * The list is 66 pixels tall, which fits five full 13-pixel rows.
     */
    private static final int ROW_HEIGHT = 13;

    /** The meter's floor. Anything quieter draws as an empty meter rather than a sliver. */
    private static final float METER_FLOOR_DB = -60.0F;

    /** How long an outcome of the virtual-output routine stays on the note before quieting down. */
    private static final long OUTPUT_STATUS_MILLIS = 8000L;

    private final BlockPos receiverPos;
    private final Screen parent;

    /** {@code null} is the system default; its label is translatable, so it cannot live in {@link #present}. */
    private final List<String> devices = new ArrayList<>();
    /** Devices currently available for capture. */
    private final List<String> present = new ArrayList<>();
    /**
     * Counts ticks; every 20th reloads the device list.
     */
    private int refreshTicks;
    /** The status note; it scrolls when it is too long for its row. */
    private final ScrollingText statusLine = new ScrollingText();
    /** Same treatment for the row under the pointer — it truncates just the same. */
    private final ScrollingText hoveredDeviceLine = new ScrollingText();

    private double scrollOffset;
    private int maxScroll;

    private UiButton shareButton;
    private UiButton outputButton;

    /** In flight while the virtual-output command runs. */
    private CompletableFuture<LinuxShareOutput.Result> outputPending;
    /** Ticks left to wait for the new output's monitor to be listed; 0 when idle. */
    private int awaitingMonitorTicks;

    private Component outputStatus;
    private int outputStatusColour;
    private long outputStatusMillis;
    /** Last time the level rose clearly above the floor. */
    private long lastSoundMillis;

    public LiveInputScreen(BlockPos receiverPos, Screen parent) {
        super(Component.translatable("gui.soundstage.share.title"), UiIcon.SHARE, THEME, null, WINDOW_WIDTH, WINDOW_HEIGHT);
        this.receiverPos = receiverPos;
        this.parent = parent;
    }

    protected void build() {
        int y = panelY();
        // Checked once per build; only Linux with a runnable pactl gets the output button.
        boolean linux = LinuxShareOutput.applies();
        int footerY = y + WINDOW_HEIGHT - 26;
        int x = left();

        // Refresh re-reads the device list and retries live input.
        Component refreshLabel = Component.translatable("gui.soundstage.share.refresh");
        int refreshWidth = UiButton.widthFor(refreshLabel, false, 0, 8);
        // Besides reloading, Refresh retries a share that failed.
        addRenderableWidget(new UiButton(THEME, x, footerY, refreshWidth, 17, UiButton.Look.PILL, () -> {
            loadDevices();
            LiveInputClient.retry();
        }).label(refreshLabel));
        x += refreshWidth + 4;

        // The output button sits after refresh, before share — a three-button footer with the
        // primary action still anchored right.
        if (linux) {
            Component outputLabel = Component.translatable("gui.soundstage.share.output_create");
            int outputWidth = UiButton.widthFor(outputLabel, false, 0, 8);
            outputButton = new UiButton(THEME, x, footerY, outputWidth, 17, UiButton.Look.PILL, () -> {
                outputPending = LinuxShareOutput.create();
                showOutputStatus(Component.translatable("gui.soundstage.share.output_creating"), THEME.muted());
            })
                    .label(this::outputLabel)
                    .enabled(() -> outputPending == null && awaitingMonitorTicks == 0 && !outputListed());
            addRenderableWidget(outputButton);
        }

        // One button, two states — never "Start" and "Stop" side by side, which reads as two
        // independent controls when it is one toggle. The width fits the longer label so the button
        // does not flip width when its state does.
        int shareWidth = Math.max(
                UiButton.widthFor(Component.translatable("gui.soundstage.share.start"), true, 10, 8),
                UiButton.widthFor(Component.translatable("gui.soundstage.share.stop"), true, 10, 8));
        shareButton = new UiButton(THEME, right() - shareWidth, footerY, shareWidth,
                17, UiButton.Look.PRIMARY, () -> {
            // The button toggles: stop when sharing here, otherwise start. A click while a start
            // is pending does nothing.
            if (LiveInputClient.isSharingTo(receiverPos)) {
                LiveInputClient.requestStop();
            } else if (LiveInputClient.state() != LiveInputClient.State.STARTING) {
                LiveInputClient.requestStart(receiverPos);
            }
        })
                .icon(UiIcon.SHARE)
                .iconSize(10)
                .label(this::shareLabel)
                .enabled(() -> LiveInputClient.state() != LiveInputClient.State.STARTING
                        && (LiveInputClient.isSharingTo(receiverPos)
                        || available(LiveInputClient.device())));
        addRenderableWidget(shareButton);

        // Must come before the scroll below, which needs maxScroll.
        loadDevices();

        // Show the picked device when the list opens, not just whatever the list happens to sit at.
        int index = devices.indexOf(LiveInputClient.device());
        if (index >= 0) {
            // Scrolls so the chosen row is the last visible one: index 7 gives (7 - 5 + 1) × 13 =
            // 39, clamped to 0..maxScroll. Rows 0 to 4 give 0.
            int visibleRows = Math.max(1, (LIST_BOTTOM - LIST_TOP) / ROW_HEIGHT);
            scrollOffset = Math.min(maxScroll, Math.max(0, (index - visibleRows + 1) * ROW_HEIGHT));
        }
        // Reset so the no-sound note waits 1.5 s after opening.
        lastSoundMillis = System.currentTimeMillis();
    }

    private void loadDevices() {
        present.clear();
        try {
            present.addAll(LiveInputCapture.devices());
        } catch (RuntimeException e) {
            // Capture unavailable: only the default entry is listed.
        }

        // Keep the chosen device in the list even while it is unplugged, so the player can see
        // what is missing rather than the selection silently pointing somewhere invisible.
        devices.clear();
        // Null is always first and stands for the system default.
        devices.add(null);
        devices.addAll(present);
        String chosen = LiveInputClient.device();
        if (chosen != null && !present.contains(chosen)) {
            devices.add(chosen);
        }
        // Eight rows make 104 pixels, so maxScroll is 104 - 66 = 38. It is 0 when all rows fit.
        maxScroll = Math.max(0, devices.size() * ROW_HEIGHT - (LIST_BOTTOM - LIST_TOP));
        scrollOffset = Math.min(scrollOffset, maxScroll);

        // Preview only a device that is present.
        LiveInputClient.setPreviewing(available(chosen));
    }

    /** Whether {@code device} is one that will capture right now. */
    private boolean available(String device) {
        // The default always counts as available.
        return device == null || present.contains(device);
    }

    private Component shareLabel() {
        if (LiveInputClient.isSharingTo(receiverPos)) {
            return Component.translatable("gui.soundstage.share.stop");
        }
        if (LiveInputClient.state() == LiveInputClient.State.STARTING) {
            return Component.translatable("gui.soundstage.share.waiting");
        }
        return Component.translatable("gui.soundstage.share.start");
    }

    private boolean outputListed() {
        // The output counts as ready only once its monitor is listed by name among the capture
        // devices.
        return present.contains(LinuxShareOutput.monitorName());
    }

    private Component outputLabel() {
        if (outputPending != null || awaitingMonitorTicks > 0) {
            return Component.translatable("gui.soundstage.share.output_working");
        }
        return Component.translatable(outputListed()
                ? "gui.soundstage.share.output_listed"
                : "gui.soundstage.share.output_create");
    }

    private void showOutputStatus(Component status, int colour) {
        outputStatus = status;
        outputStatusColour = colour;
        outputStatusMillis = System.currentTimeMillis();
    }

    @Override
    public void tick() {
        super.tick();

        // Newly plugged devices appear without the player having to reopen the screen.
        if (++refreshTicks % 20 == 0 && outputPending == null && awaitingMonitorTicks == 0) {
            // The periodic reload pauses while output work runs, because the monitor wait reloads
            // on its own.
            loadDevices();
        }

        // Consume the result of the virtual-output command. On failure the ready-made command goes
        // to the clipboard so there is something to paste, and the note says so.
        if (outputPending != null && outputPending.isDone()) {
            // isDone was checked, so this returns the completed result.
            LinuxShareOutput.Result result = outputPending.getNow(LinuxShareOutput.Result.FAILED);
            outputPending = null;
            if (result == LinuxShareOutput.Result.CREATED || result == LinuxShareOutput.Result.ALREADY_THERE) {
                // Waits up to 60 ticks for the monitor to appear.
                awaitingMonitorTicks = 60;
            } else {
                // Must stay in step with the sink name and arguments LinuxShareOutput.create
                // passes.
                Minecraft.getInstance().keyboardHandler
                        .setClipboard("pactl load-module module-null-sink sink_name=Soundstage sink_properties=device.description=Soundstage");
                showOutputStatus(Component.translatable("gui.soundstage.share.output_manual"), THEME.warm());
            }
        }

        if (awaitingMonitorTicks > 0) {
            // The new output's monitor may only show up on a later poll, so keep looking for a while.
            if (awaitingMonitorTicks % 5 == 0) {
                // Counting down from 60, this reloads at 60, 55, … 5: twelve times.
                loadDevices();
            }
            if (outputListed()) {
                awaitingMonitorTicks = 0;
                // The new monitor is selected as soon as it is listed.
                LiveInputClient.selectDevice(LinuxShareOutput.monitorName());
                showOutputStatus(Component.translatable("gui.soundstage.share.output_ready"), THEME.success());
            } else if (--awaitingMonitorTicks == 0) {
                showOutputStatus(Component.translatable("gui.soundstage.share.output_unlisted"), THEME.warm());
            }
        }
    }

    protected void drawContent(UiGraphics g, int mouseX, int mouseY, float partialTick) {
        int x = panelX();
        int y = panelY();
        int left = left();
        int right = right();

        heading(g, Component.translatable("gui.soundstage.share.devices"), left, y + 31, right);

        // Device list.
        UiDraw.roundRect(g, x + 10, y + LIST_TOP - 2, WINDOW_WIDTH - 20, LIST_BOTTOM - LIST_TOP + 4, 4, THEME.surface());

        String chosen = LiveInputClient.device();
        // Clips rows to the list box while scrolling.
        g.enableScissor(x + 10, y + LIST_TOP, x + WINDOW_WIDTH - 10, y + LIST_BOTTOM);
        int rowY = y + LIST_TOP - (int) scrollOffset;
        boolean anyHovered = false;
        for (String device : devices) {
            boolean selected = Objects.equals(device, chosen);
            // The pointer must be inside both the row and the visible list, since rows scrolled
            // out of view are still laid out.
            boolean hovered = mouseX >= x + 10 && mouseX < x + WINDOW_WIDTH - 10
                    && mouseY >= rowY && mouseY < rowY + ROW_HEIGHT - 1
                    && mouseY >= y + LIST_TOP && mouseY < y + LIST_BOTTOM;
            if (selected || hovered) {
                UiDraw.roundRect(g, x + 12, rowY, WINDOW_WIDTH - 24, ROW_HEIGHT - 1, 3,
                        (selected ? THEME.surfaceRaised() : THEME.surfaceHover()));
            }
            if (selected) {
                UiDraw.roundRect(g, x + 12, rowY + 2, 2, ROW_HEIGHT - 5, 1, THEME.accent());
            }

            String label = device == null
                    ? Component.translatable("gui.soundstage.share.default_device").getString()
                    : (available(device)
                    ? device
                    : Component.translatable("gui.soundstage.share.device_missing", device).getString());
            int colour = !available(device)
                    ? THEME.dim()
                    : (selected ? THEME.text() : THEME.muted());

            // Only the row under the pointer scrolls its label; the others are ellipsized.
            if (hovered) {
                anyHovered = true;
                hoveredDeviceLine.draw(g, font, label, Component.literal(label), x + 16, rowY + 2, 264, colour);
            } else {
                g.text(font, UiText.ellipsize(font, label, 264), x + 18, rowY + 2, colour);
            }
            rowY += ROW_HEIGHT;
        }
        // Reset so the next hovered row scrolls from its start.
        if (!anyHovered) {
            hoveredDeviceLine.reset();
        }
        g.disableScissor();

        // The level meter.
        float level = LiveInputClient.level();
        // Linear level to decibels: 0.5 is about -6 dB, 0.001 is -60. Zero and anything quieter
        // sit at the floor, so log10 never sees 0.
        float db = level <= 0 ? METER_FLOOR_DB : Math.max(METER_FLOOR_DB, (float) (20 * Math.log10(level)));
        // Counts as sound only above -50 dB.
        if (db > METER_FLOOR_DB + 10) {
            lastSoundMillis = System.currentTimeMillis();
        }

        int meterLeft = x + 50;
        int meterRight = x + WINDOW_WIDTH - 12;
        int meterY = y + 118;
        g.text(font, Component.translatable("gui.soundstage.share.level"), x + 12, meterY - 1, THEME.muted());
        UiDraw.roundRect(g, meterLeft, meterY, meterRight - meterLeft, 6, 3, THEME.surface());
        // 0 at -60 dB, 1 at 0 dB; -30 dB fills half.
        double fraction = (db - METER_FLOOR_DB) / -METER_FLOOR_DB;
        double width = (meterRight - meterLeft) * fraction;
        // Widths of one pixel or less are not drawn, so near-silence shows empty.
        if (width > 1) {
            // Red above -1 dB, warm above -6 dB, green below.
            int meterColour = db > -1 ? THEME.danger() : db > -6 ? THEME.warm() : THEME.success();
            UiDraw.roundRect(g, meterLeft, meterY, width, 6, 3, meterColour);
        }

        // The status note, first match wins: last failure, virtual-output outcome, missing device,
        // sharing here, sharing elsewhere, starting, no sound.
        Component status = null;
        int statusColour = THEME.muted();
        if (LiveInputClient.lastFailure() != null) {
            status = LiveInputClient.lastFailure();
            // Opaque red, as ARGB.
            statusColour = 0xFFFF5555;
        } else if (outputStatus != null && (outputPending != null || awaitingMonitorTicks > 0
                || System.currentTimeMillis() - outputStatusMillis < OUTPUT_STATUS_MILLIS)) {
            // Stays up while output work runs and for 8 s after its last update.
            status = outputStatus;
            statusColour = outputStatusColour;
        } else if (!available(chosen) && !LiveInputClient.isSharingTo(receiverPos)) {
            // A missing device cannot open, so it is stated plainly rather than only greying the button.
            status = Component.translatable("gui.soundstage.share.chosen_missing", chosen);
            statusColour = THEME.warm();
        } else if (LiveInputClient.isSharingTo(receiverPos)) {
            status = Component.translatable("gui.soundstage.share.sharing_here");
            statusColour = THEME.success();
        } else if (LiveInputClient.state() == LiveInputClient.State.SHARING && LiveInputClient.target() != null) {
            status = Component.translatable("gui.soundstage.share.sharing_elsewhere",
                    LiveInputClient.target().toShortString());
            statusColour = THEME.warm();
        } else if (LiveInputClient.state() == LiveInputClient.State.STARTING) {
            status = Component.translatable("gui.soundstage.share.waiting");
        } else if (System.currentTimeMillis() - lastSoundMillis > 1500L) {
            // Nothing above the floor for a while; say so, dimly.
            status = Component.translatable("gui.soundstage.share.no_sound");
            statusColour = THEME.dim();
        }

        if (status != null) {
            // Long notes scroll within the row.
            statusLine.draw(g, font, status.getString(), status, x + 12, y + 131, WINDOW_WIDTH - 24, statusColour);
        } else {
            statusLine.reset();
        }

        // The hint sits below the status and wraps within the panel.
        Component hint = hintText();
        int hintY = y + 146;
        paragraph(g, hint, x + 12, hintY, WINDOW_WIDTH - 24, 5, THEME.dim());
    }

    /**
     * The hint, with the platform's routing advice appended when there is any.
     */
    private static Component hintText() {
        MutableComponent hint = Component.translatable("gui.soundstage.share.hint");
        String os = System.getProperty("os.name", "").toLowerCase(Locale.ROOT);
        String tip = null;
        // Checked before the OS name, so Linux without a runnable pactl gets no tip at all.
        if (LinuxShareOutput.applies()) {
            tip = "gui.soundstage.share.tip.linux";
        } else if (os.contains("win")) {
            tip = "gui.soundstage.share.tip.windows";
        } else if (os.contains("mac")) {
            tip = "gui.soundstage.share.tip.mac";
        }
        return tip == null ? hint : hint.append(" ").append(Component.translatable(tip));
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        if (super.mouseClicked(event, doubleClick)) {
            return true;
        }
        double mouseX = event.x();
        double mouseY = event.y();
        int x = panelX();
        int y = panelY();
        // Clicks outside the list box fall through.
        if (mouseX < x + 10 || mouseX >= x + WINDOW_WIDTH - 10
                || mouseY < y + LIST_TOP || mouseY >= y + LIST_BOTTOM) {
            return false;
        }

        // Pointer offset plus scroll, in rows: 30 pixels in with a scroll of 13 gives row 3.
        int index = (int) ((mouseY - (y + LIST_TOP) + scrollOffset) / ROW_HEIGHT);
        if (index < 0 || index >= devices.size()) {
            return false;
        }

        String device = devices.get(index);

        // Picking an unplugged device selects it but stops the preview.
        if (!available(device)) {
            LiveInputClient.setPreviewing(false);
        }
        LiveInputClient.selectDevice(device);
        // Preview follows presence; the default is always previewed.
        LiveInputClient.setPreviewing(available(device));
        return true;
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        int y = panelY();
        // Scrolling outside the list goes to the screen.
        if (mouseY < y + LIST_TOP || mouseY > y + LIST_BOTTOM) {
            return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
        }
        // One notch moves one row, clamped to 0..maxScroll.
        scrollOffset = Mth.clamp(scrollOffset - scrollY * ROW_HEIGHT, 0, maxScroll);
        return true;
    }

    @Override
    public void onClose() {
        // Closing returns to the parent screen rather than the game.
        Minecraft.getInstance().setScreen(parent);
    }

    @Override
    public void removed() {
        super.removed();
        // Leaving the screen stops the preview; an ongoing share continues.
        LiveInputClient.setPreviewing(false);
    }
}
