/** Stand-in for Minecraft 1.21.1's MeshData: a built mesh, here its vertex count. */
package com.mojang.blaze3d.vertex;

public record MeshData(int vertexCount) {
}
