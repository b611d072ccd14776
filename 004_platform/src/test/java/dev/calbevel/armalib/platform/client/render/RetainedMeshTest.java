package dev.calbevel.armalib.platform.client.render;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.mojang.blaze3d.buffers.GpuBufferSlice;
import com.mojang.blaze3d.opengl.GlBuffer;
import com.mojang.blaze3d.platform.Lighting;
import com.mojang.blaze3d.systems.RenderPass;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.Tesselator;

import java.nio.FloatBuffer;
import java.util.List;

import net.fabricmc.loader.impl.launch.Host;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.junit.jupiter.api.Test;

class RetainedMeshTest {

    @Test
    void drawsChosenCopiesWithLightsTurnedIntoTheMesh() {
        Host.start();
        Lighting lighting = Minecraft.getInstance().gameRenderer.getLighting();
        lighting.updateBuffer(Lighting.Entry.ITEMS_3D, new Vector3f(0, 1, 0), new Vector3f(1, 0, 0));
        lighting.setupFor(Lighting.Entry.ITEMS_3D);
        RenderType type = RenderTypes.textBackground();
        BufferBuilder builder = Tesselator.getInstance().begin(type.mode(), type.format());
        for (int i = 0; i < 4; i++) {
            builder.addVertex(i, 0, 0).setColor(-1).setUv2(0, 0);
        }
        RetainedMesh mesh = RetainedMesh.upload("test", builder.buildOrThrow(), 2);
        Matrix3f quarterTurn = new Matrix3f().rotationZ((float) Math.PI / 2);
        RenderSystem.getDevice().clearRecords();
        mesh.draw(type, new Matrix4f(), 1, 1, 1, 1, null, 1, quarterTurn);
        RetainedMesh.drawBatch(type, List.of(
                new RetainedMesh.Entry(mesh, new Matrix4f(), 1, 1, 1, 1, null, 0, quarterTurn),
                new RetainedMesh.Entry(mesh, new Matrix4f(), 1, 1, 1, 1, null, 1)));
        List<RenderPass.Draw> draws = RenderSystem.getDevice().draws();
        assertEquals(List.of(4, 0, 4), draws.stream().map(RenderPass.Draw::baseVertex).toList());
        GpuBufferSlice turned = draws.get(0).uniforms().get("Lighting");
        FloatBuffer lights = ((GlBuffer) turned.buffer()).data().position((int) turned.offset()).asFloatBuffer();
        assertArrayEquals(new float[] {1, 0, 0, 0, -1, 0},
                new float[] {lights.get(0), lights.get(1), lights.get(2), lights.get(4), lights.get(5), lights.get(6)},
                1e-6f);
        assertNotEquals(RenderSystem.getShaderLights(), draws.get(1).uniforms().get("Lighting"));
        assertEquals(RenderSystem.getShaderLights(), draws.get(2).uniforms().get("Lighting"));
        assertEquals("GlBuffer[" + mesh.glVertexBuffer() + " test vertices]", draws.get(0).vertexBuffer().toString());
        assertThrows(IndexOutOfBoundsException.class, () -> mesh.draw(type, new Matrix4f(), 1, 1, 1, 1, null, 2));
        mesh.close();
        assertEquals(0, mesh.glVertexBuffer());
    }
}
