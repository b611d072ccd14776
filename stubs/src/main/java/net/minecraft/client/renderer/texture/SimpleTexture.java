// Stand-in for Minecraft's SimpleTexture: a texture read from a PNG in assets/ on the classpath.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.systems.RenderSystem;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

import javax.imageio.ImageIO;

import net.minecraft.resources.Identifier;

/** A PNG texture; a missing file gives a blank 16x16 one, as the host draws its missing texture. */
public class SimpleTexture extends AbstractTexture {
    public final boolean missing;

    public SimpleTexture(Identifier location) {
        BufferedImage image = null;
        try (InputStream in = SimpleTexture.class.getResourceAsStream(
                "/assets/" + location.getNamespace() + "/" + location.getPath())) {
            image = in == null ? null : ImageIO.read(in);
        } catch (IOException e) {
            // unreadable: drawn as missing
        }
        missing = image == null;
        int w = missing ? 16 : image.getWidth();
        int h = missing ? 16 : image.getHeight();
        create(location.toString(), w, h);
        ByteBuffer pixels = ByteBuffer.allocate(w * h * 4);
        for (int i = 0; !missing && i < w * h; i++) {
            int argb = image.getRGB(i % w, i / w);
            pixels.put((byte) (argb >> 16)).put((byte) (argb >> 8)).put((byte) argb).put((byte) (argb >>> 24));
        }
        RenderSystem.getDevice().createCommandEncoder()
                .writeToTexture(texture, pixels.rewind(), NativeImage.Format.RGBA, 0, 0, 0, 0, w, h);
    }
}
