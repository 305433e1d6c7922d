/**
 * Stand-in for Minecraft 1.21.1's RenderSystem: the render state the mod saves, changes and puts
 * back (projection, vertex sorting, fog range, shader colour, model-view stack), held in fields;
 * nothing reaches a GPU.
 */
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.vertex.VertexSorting;
import org.joml.Matrix4f;
import org.joml.Matrix4fStack;

public final class RenderSystem {
    private static Matrix4f projectionMatrix = new Matrix4f();
    private static VertexSorting vertexSorting = VertexSorting.ORTHOGRAPHIC_Z;
    private static float shaderFogStart;
    private static float shaderFogEnd = 1f;
    private static final float[] shaderColor = {1f, 1f, 1f, 1f};
    private static final Matrix4fStack modelViewStack = new Matrix4fStack(16);

    private RenderSystem() {}

    public static Matrix4f getProjectionMatrix() { return projectionMatrix; }

    public static VertexSorting getVertexSorting() { return vertexSorting; }

    public static void setProjectionMatrix(Matrix4f matrix, VertexSorting sorting) {
        projectionMatrix = new Matrix4f(matrix);
        vertexSorting = sorting;
    }

    public static float getShaderFogStart() { return shaderFogStart; }

    public static void setShaderFogStart(float start) { shaderFogStart = start; }

    public static float getShaderFogEnd() { return shaderFogEnd; }

    public static void setShaderFogEnd(float end) { shaderFogEnd = end; }

    public static float[] getShaderColor() { return shaderColor; }

    public static void setShaderColor(float red, float green, float blue, float alpha) {
        shaderColor[0] = red;
        shaderColor[1] = green;
        shaderColor[2] = blue;
        shaderColor[3] = alpha;
    }

    public static Matrix4fStack getModelViewStack() { return modelViewStack; }

    /**
     * This stub does nothing here, whereas the game copies the model-view stack into the matrix
     * its shaders read.
     */
    public static void applyModelViewMatrix() {}

    /**
     * This stub and setShaderTexture drop their arguments, whereas the game makes the shader or
     * texture current for later draws.
     */
    public static void setShader(java.util.function.Supplier<net.minecraft.client.renderer.ShaderInstance> shader) {}

    public static void setShaderTexture(int unit, net.minecraft.resources.ResourceLocation texture) {}
}
