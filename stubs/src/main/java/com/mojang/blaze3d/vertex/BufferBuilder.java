/** Stand-in for Minecraft 1.21.1's BufferBuilder: counts the vertices added; build gives their mesh, or null when there were none. */
package com.mojang.blaze3d.vertex;

import org.joml.Matrix4f;

public class BufferBuilder implements VertexConsumer {
    private int vertices;

    @Override
    public VertexConsumer addVertex(Matrix4f pose, float x, float y, float z) {
        vertices++;
        return this;
    }

    @Override
    public VertexConsumer setColor(int color) { return this; }

    public MeshData build() { return vertices == 0 ? null : new MeshData(vertices); }
}
