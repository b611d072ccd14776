/*
 * Draws each receiver's title as a texture card sized to its screen wall. Cards are cached under
 * the title and wall size, so a card is redrawn only when one of them changes. Drawing and upload
 * reuse ClientVideoReceivers' texture helpers. tick releases cards whose receiver no longer has
 * display info.
 */
package com.callaza.soundstage.client.video;

import com.callaza.soundstage.network.DisplayInfoS2CPacket;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;

/** Each receiver's now-playing card. */
public final class NowPlayingCards {
    private static final Map<BlockPos, Card> CARDS = new HashMap<>();

    private record Card(String key, ClientVideoReceivers.Frame frame) {}

    private NowPlayingCards() {}

    /** The card for a wall of the given size; null when the receiver is idle. */
    public static ClientVideoReceivers.Frame frame(BlockPos receiverPos, int widthCells, int heightCells) {
        DisplayInfoS2CPacket info = ClientDisplayInfo.get(receiverPos);
        if (info == null) return null;
        // The title together with the wall size forms the key, so resizing the wall redraws the
        // card.
        String key = info.title() + "@" + widthCells + "x" + heightCells;
        Card card = CARDS.get(receiverPos);
        if (card == null || !card.key().equals(key)) {
            Identifier id = Identifier.fromNamespaceAndPath("soundstage", "card/" + Long.toHexString(receiverPos.asLong()));
            // A 4 by 2 wall gets min(64, 256) = 64 px cells, an image of 256 by 128. A 32 by 8
            // wall gets 32 px cells, 1024 by 256, so the longer side stays at or under 1024 px.
            int px = Math.min(64, 1024 / Math.max(widthCells, heightCells)), w = widthCells * px, h = heightCells * px;
            BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = image.createGraphics();
            g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
            g.setColor(new Color(0x14141C));
            g.fillRect(0, 0, w, h);
            // For 256 by 128 this is min(25, 32) = 25.
            int size = Math.max(6, Math.min(h / 5, w / 8));
            String text = info.title();
            g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, size));
            while (text.length() > 1 && g.getFontMetrics().stringWidth(text) > w * 9 / 10) text = text.substring(0, text.length() - 2) + "…";
            g.setColor(Color.WHITE);
            // Centred horizontally; the baseline at h/2 + size/3 puts the text near the vertical
            // middle.
            g.drawString(text, (w - g.getFontMetrics().stringWidth(text)) / 2, h / 2 + size / 3);
            g.dispose();
            ClientVideoReceivers.upload(ClientVideoReceivers.texture(id), image);
            // Cards have no timeline, so their time is 0.
            CARDS.put(receiverPos, card = new Card(key, new ClientVideoReceivers.Frame(w, h, id, 0)));
        }
        return card.frame();
    }

    public static void tick() {
        // release always returns true, so only missing display info decides removal.
        CARDS.entrySet().removeIf(e -> ClientDisplayInfo.get(e.getKey()) == null && ClientVideoReceivers.release(e.getValue().frame().texture()));
    }

    public static void clear() { CARDS.values().removeIf(c -> ClientVideoReceivers.release(c.frame().texture())); }
}
