/*
 * Builds a speaker's settings panel as labelled rows: five number steppers, a grille switch and,
 * when the speaker has a receiver, a row of channel-mode buttons. Row labels are suppliers that
 * are read again at every draw, so the shown values follow the block entity without a rebuild. No
 * control changes local state. Each button computes its new value from the speaker's current value
 * and sends one packet to the server. Each helper places its widgets at rowY() before it adds its
 * label, so the widgets and the label drawn later share one 20-pixel row.
 */
package com.callaza.soundstage.client.gui;

import com.callaza.soundstage.block.speaker.AbstractSpeakerBlock;
import com.callaza.soundstage.block.speaker.SpeakerBlockEntity;
import com.callaza.soundstage.core.ChannelMode;
import com.callaza.soundstage.network.SpeakerAimC2SPacket;
import com.callaza.soundstage.network.SpeakerDelayC2SPacket;
import com.callaza.soundstage.network.SpeakerGrilleC2SPacket;
import com.callaza.soundstage.network.SpeakerRangeC2SPacket;
import com.callaza.soundstage.network.SpeakerRoutingC2SPacket;
import com.callaza.soundstage.network.SpeakerVolumeC2SPacket;

import dev.calbevel.armalib.platform.client.ClientNetwork;
import dev.calbevel.armalib.ui.UiButton;
import dev.calbevel.armalib.ui.UiGraphics;
import dev.calbevel.armalib.ui.UiIcon;
import dev.calbevel.armalib.ui.UiScreen;
import dev.calbevel.armalib.ui.UiSwitch;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;
import java.util.function.IntFunction;
import java.util.function.IntSupplier;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** A speaker's tuning, each change sent to the server. */
public class SpeakerConfigScreen extends UiScreen {
    private final SpeakerBlockEntity speaker;
    /** Each row's label, 20 pixels apart. */
    private final List<Supplier<Component>> rows = new ArrayList<>();

    public SpeakerConfigScreen(SpeakerBlockEntity speaker) {
        super(Component.translatable("gui.soundstage.speaker.title"), UiIcon.PLAY, ScreenTheme.THEME, null, 240, 200);
        this.speaker = speaker;
    }

    /**
     * Top of the next row, 20 pixels per row already added below the body top; after the five
     * steppers it is bodyY() + 100, where the grille switch goes.
     */
    private int rowY() { return bodyY() + rows.size() * 20; }

    @Override
    protected void build() {
        BlockPos pos = speaker.getBlockPos();
        // Emptied first so a repeated build starts again at row zero; leftover labels would push
        // every widget down and draw old rows.
        rows.clear();
        // Pitch and yaw share one aim packet, so each stepper resends the other angle at its
        // current value. The float angles are rounded for display and stepping, so a pitch of 12.6
        // shows 13 and + sends 18.
        stepper("pitch", 5, () -> Math.round(speaker.getPitch()), v -> new SpeakerAimC2SPacket(pos, v, speaker.getYawOffset()));
        stepper("yaw", 15, () -> Math.round(speaker.getYawOffset()), v -> new SpeakerAimC2SPacket(pos, speaker.getPitch(), v));
        stepper("range", 8, speaker::getRange, v -> new SpeakerRangeC2SPacket(pos, v));
        stepper("delay", 10, speaker::getDelayMs, v -> new SpeakerDelayC2SPacket(pos, v));
        stepper("volume", 10, speaker::getVolumePercent, v -> new SpeakerVolumeC2SPacket(pos, v));
        Component grille = Component.translatable("gui.soundstage.speaker.grille");
        BooleanSupplier on = () -> speaker.getBlockState().getValue(AbstractSpeakerBlock.GRILLE);
        // Placed at the right edge, 2 pixels below the row top; a toggle sends the negation of the
        // grille property as read from the block state at click time.
        addRenderableWidget(new UiSwitch(theme, right() - UiSwitch.WIDTH, rowY() + 2, grille, on,
                () -> ClientNetwork.sendToServer(new SpeakerGrilleC2SPacket(pos, !on.getAsBoolean()))));
        rows.add(() -> grille);
        BlockPos receiver = speaker.getReceiverPos();
        // Without a receiver the routing packet has no target, so the channel buttons and their
        // label row are left out.
        if (receiver == null) return;
        int x = left() + 60;
        // One button per mode the block allows, laid out from 60 pixels in with a 3-pixel gap
        // after each; the selected look follows the speaker's current mode.
        for (ChannelMode mode : ((AbstractSpeakerBlock) speaker.getBlockState().getBlock()).getValidModes()) {
            Component label = Component.translatable("gui.soundstage.speaker.mode." + mode.name().toLowerCase(Locale.ROOT));
            int w = UiButton.widthFor(label, false, 0, 6);
            addRenderableWidget(new UiButton(theme, x, rowY(), w, 16, UiButton.Look.PILL,
                    () -> ClientNetwork.sendToServer(new SpeakerRoutingC2SPacket(receiver, pos, mode.name())))
                    .label(label).selected(() -> speaker.getChannelMode() == mode));
            x += w + 3;
        }
        // Added after the buttons so that they took this row's y.
        rows.add(() -> Component.translatable("gui.soundstage.speaker.channel"));
    }

    /** A value row with - and + buttons sending the value a step away. */
    private void stepper(String name, int step, IntSupplier value, IntFunction<CustomPacketPayload> packet) {
        // Runs twice, sign -1 then +1, placing minus at right() - 38 and plus at right() - 18;
        // both are 18 wide, so they touch. The target is read when clicked, so with volume at 50
        // and a step of 10, minus sends 40.
        for (int sign = -1; sign <= 1; sign += 2) {
            int delta = sign * step;
            addRenderableWidget(new UiButton(theme, right() - (sign < 0 ? 38 : 18), rowY(), 18, 16, UiButton.Look.PILL,
                    () -> ClientNetwork.sendToServer(packet.apply(value.getAsInt() + delta)))
                    .label(Component.literal(sign < 0 ? "-" : "+")));
        }
        rows.add(() -> Component.translatable("gui.soundstage.speaker." + name, value.getAsInt()));
    }

    @Override
    protected void drawContent(UiGraphics g, int mouseX, int mouseY, float partialTick) {
        // Label i is drawn at bodyY() + i * 20 + 4, the rowY() its widgets were given, lowered 4
        // pixels to sit inside the 16-pixel buttons.
        for (int i = 0; i < rows.size(); i++) g.text(font, rows.get(i).get(), left(), bodyY() + i * 20 + 4, theme.text());
    }
}
