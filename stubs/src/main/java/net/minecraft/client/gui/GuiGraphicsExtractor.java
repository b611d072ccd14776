// Stand-in for Minecraft's GuiGraphicsExtractor.
package net.minecraft.client.gui;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import com.mojang.blaze3d.pipeline.RenderPipeline;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

import org.joml.Matrix3x2fStack;
import org.joml.Vector2f;

/**
 * Records each draw call in drawn() as a transformed, scissor-clipped box instead of rendering it,
 * unlike Minecraft, which draws to the screen.
 */
public class GuiGraphicsExtractor {
    public record Drawn(String kind, int x0, int y0, int x1, int y1, int argb, String text) {}
    private final int width;
    private final Matrix3x2fStack pose = new Matrix3x2fStack(16);
    private final Deque<int[]> scissors = new ArrayDeque<>();
    private final List<Drawn> drawn = new ArrayList<>();
    /**
     * The height argument is ignored.
     */
    public GuiGraphicsExtractor(int width, int height) { this.width = width; }
    public int guiWidth() { return width; }
    public Matrix3x2fStack pose() { return pose; }
    public void fill(int x0, int y0, int x1, int y1, int argb) { add("fill", x0, y0, x1 - x0, y1 - y0, argb, null); }
    public void text(Font font, String text, int x, int y, int argb) { if (text != null) add("text", x, y, font.width(text), font.lineHeight, argb, text); }
    public void text(Font font, Component text, int x, int y, int argb) { text(font, text.getString(), x, y, argb); }
    /**
     * The UV and texture size arguments are ignored, and only the placed box is recorded.
     */
    public void blit(RenderPipeline pipeline, Identifier texture, int x, int y, float u, float v, int width, int height,
                     int uWidth, int vHeight, int textureWidth, int textureHeight) {
        add("blit", x, y, width, height, -1, texture.toString());
    }
    public void setTooltipForNextFrame(Font font, Component text, int mouseX, int mouseY) {
        add("tooltip", mouseX + 12, mouseY - 12, font.width(text), font.lineHeight, -1, text.getString());
    }
    public void enableScissor(int x0, int y0, int x1, int y1) {
        int[] box = corners(x0, y0, x1, y1);
        int[] outer = scissors.peek();
        for (int i = 0; outer != null && i < 4; i++) box[i] = i < 2 ? Math.max(box[i], outer[i]) : Math.min(box[i], outer[i]);
        scissors.push(box);
    }
    public void disableScissor() { scissors.pop(); }
    public List<Drawn> drawn() { return drawn; }
    public List<String> texts() { return drawn.stream().filter(d -> d.text() != null && !d.kind().equals("blit")).map(Drawn::text).toList(); }
    private void add(String kind, int x, int y, int width, int height, int argb, String text) {
        int[] box = corners(x, y, x + width, y + height);
        int[] clip = scissors.peek();
        if ((argb >>> 24) == 0 || clip != null && (box[2] <= clip[0] || box[0] >= clip[2] || box[3] <= clip[1] || box[1] >= clip[3])) return;
        drawn.add(new Drawn(kind, box[0], box[1], box[2], box[3], argb, text));
    }
    private int[] corners(int x0, int y0, int x1, int y1) {
        Vector2f a = pose.transformPosition(new Vector2f(x0, y0));
        Vector2f b = pose.transformPosition(new Vector2f(x1, y1));
        return new int[] {Math.round(Math.min(a.x, b.x)), Math.round(Math.min(a.y, b.y)), Math.round(Math.max(a.x, b.x)), Math.round(Math.max(a.y, b.y))};
    }
}
