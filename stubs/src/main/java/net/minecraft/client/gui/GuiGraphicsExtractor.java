// Stand-in for Minecraft's GuiGraphicsExtractor (the newest GuiGraphics): records what a frame draws instead of drawing it.
package net.minecraft.client.gui;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import com.mojang.blaze3d.pipeline.RenderPipeline;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.FormattedCharSequence;

import org.joml.Matrix3x2fStack;
import org.joml.Vector2f;

public class GuiGraphicsExtractor {
    public record Drawn(String kind, int x0, int y0, int x1, int y1, int argb, String text) {
    }

    private final int width;
    private final int height;
    private final Matrix3x2fStack pose = new Matrix3x2fStack(16);
    private final Deque<int[]> scissors = new ArrayDeque<>();
    private final List<Drawn> drawn = new ArrayList<>();

    public GuiGraphicsExtractor(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int guiWidth() {
        return width;
    }

    public int guiHeight() {
        return height;
    }

    public Matrix3x2fStack pose() {
        return pose;
    }

    public void fill(int x0, int y0, int x1, int y1, int argb) {
        add("fill", Math.min(x0, x1), Math.min(y0, y1), Math.max(x0, x1), Math.max(y0, y1), argb, null);
    }

    public void text(Font font, String text, int x, int y, int argb) {
        if (text != null) add("text", x, y, x + font.width(text), y + font.lineHeight, argb, text);
    }

    public void text(Font font, Component text, int x, int y, int argb) {
        text(font, text.getString(), x, y, argb);
    }

    public void text(Font font, FormattedCharSequence text, int x, int y, int argb) {
        text(font, Font.plain(text), x, y, argb);
    }

    public void blit(RenderPipeline pipeline, Identifier texture, int x, int y, float u, float v, int width, int height,
                     int uWidth, int vHeight, int textureWidth, int textureHeight) {
        add("blit", x, y, x + width, y + height, 0xFFFFFFFF, texture.toString());
    }

    public void setTooltipForNextFrame(Font font, Component text, int mouseX, int mouseY) {
        add("tooltip", mouseX + 12, mouseY - 12, mouseX + 12 + font.width(text), mouseY - 12 + font.lineHeight, 0xFFFFFFFF,
                text.getString());
    }

    public void enableScissor(int x0, int y0, int x1, int y1) {
        int[] box = transformed(x0, y0, x1, y1);
        int[] outer = scissors.peek();
        if (outer != null) {
            box = new int[] {Math.max(box[0], outer[0]), Math.max(box[1], outer[1]),
                    Math.min(box[2], outer[2]), Math.min(box[3], outer[3])};
        }
        scissors.push(box);
    }

    public void disableScissor() {
        if (scissors.isEmpty()) throw new IllegalStateException("Scissor stack underflow");
        scissors.pop();
    }

    public boolean containsPointInScissor(int x, int y) {
        int[] clip = scissors.peek();
        return clip == null || x >= clip[0] && x < clip[2] && y >= clip[1] && y < clip[3];
    }

    public List<Drawn> drawn() {
        return drawn;
    }

    public List<String> texts() {
        return drawn.stream().filter(d -> d.text() != null && !d.kind().equals("blit")).map(Drawn::text).toList();
    }

    private void add(String kind, int x0, int y0, int x1, int y1, int argb, String text) {
        if ((argb >>> 24) == 0) return;
        int[] box = transformed(x0, y0, x1, y1);
        int[] clip = scissors.peek();
        if (clip != null && (box[2] <= clip[0] || box[0] >= clip[2] || box[3] <= clip[1] || box[1] >= clip[3])) return;
        drawn.add(new Drawn(kind, box[0], box[1], box[2], box[3], argb, text));
    }

    private int[] transformed(int x0, int y0, int x1, int y1) {
        Vector2f a = pose.transformPosition(new Vector2f(x0, y0));
        Vector2f b = pose.transformPosition(new Vector2f(x1, y1));
        return new int[] {Math.round(Math.min(a.x, b.x)), Math.round(Math.min(a.y, b.y)),
                Math.round(Math.max(a.x, b.x)), Math.round(Math.max(a.y, b.y))};
    }
}
