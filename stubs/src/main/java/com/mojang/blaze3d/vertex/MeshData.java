/** Stand-in for Minecraft 1.21.1's MeshData: a built mesh, its format and vertex count. */
package com.mojang.blaze3d.vertex;

public record MeshData(VertexFormat format, int vertexCount) {
}
