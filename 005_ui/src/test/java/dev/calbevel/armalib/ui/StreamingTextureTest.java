package dev.calbevel.armalib.ui;

import java.nio.ByteBuffer;

import com.mojang.blaze3d.textures.GpuTexture;
import net.fabricmc.loader.impl.launch.Host;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class StreamingTextureTest {
    @BeforeAll
    static void start() {
        Host.start();
    }

    @Test
    void uploadCreatesRewritesAndRecreatesOnResize() {
        StreamingTexture texture = new StreamingTexture("video");
        texture.upload(ByteBuffer.allocateDirect(2 * 2 * 4), 2, 2);
        GpuTexture first = texture.getTexture();
        ByteBuffer red = ByteBuffer.allocateDirect(2 * 2 * 4);
        red.put(0, (byte) 0xFF);
        texture.upload(red, 2, 2);
        assertSame(first, texture.getTexture());
        assertEquals((byte) 0xFF, first.texels().get(0));

        texture.upload(ByteBuffer.allocateDirect(4 * 3 * 4), 4, 3);
        assertTrue(first.isClosed());
        assertNotSame(first, texture.getTexture());
        assertEquals(4, texture.getTexture().getWidth(0));
        assertThrows(IllegalArgumentException.class, () -> texture.upload(ByteBuffer.allocateDirect(4), 0, 1));
    }
}
