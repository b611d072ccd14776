// Stand-in for Minecraft's SimpleTexture.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.textures.FilterMode;
import com.mojang.blaze3d.textures.GpuTexture;
import com.mojang.blaze3d.textures.TextureFormat;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.ByteBuffer;

import javax.imageio.ImageIO;

import net.minecraft.resources.Identifier;

public class SimpleTexture extends AbstractTexture {
    public SimpleTexture(Identifier location) {
        BufferedImage image = null;
        // Reads the classpath at construction, not Minecraft's resource manager, and a missing or
        // unreadable image gives a blank 16 by 16 texture.
        try (var in = SimpleTexture.class.getResourceAsStream("/assets/" + location.getNamespace() + "/" + location.getPath())) {
            if (in != null) image = ImageIO.read(in);
        } catch (IOException unreadable) {}
        int w = image == null ? 16 : image.getWidth(), h = image == null ? 16 : image.getHeight();
        var device = RenderSystem.getDevice();
        texture = device.createTexture(location::toString, GpuTexture.USAGE_COPY_DST | GpuTexture.USAGE_TEXTURE_BINDING,
                TextureFormat.RGBA8, w, h, 1, 1);
        textureView = device.createTextureView(texture);
        sampler = RenderSystem.getSamplerCache().getClampToEdge(FilterMode.NEAREST);
        var pixels = ByteBuffer.allocate(w * h * 4);
        for (int argb : image == null ? new int[0] : image.getRGB(0, 0, w, h, null, 0, w)) pixels.putInt(Integer.rotateLeft(argb, 8));
        device.createCommandEncoder().writeToTexture(texture, pixels.rewind(), NativeImage.Format.RGBA, 0, 0, 0, 0, w, h);
    }
}
