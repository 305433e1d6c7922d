/** Stand-in for Minecraft 1.21.1's VertexSorting: how translucent vertices are ordered; only named here. */
package com.mojang.blaze3d.vertex;

public interface VertexSorting {
    VertexSorting ORTHOGRAPHIC_Z = new VertexSorting() {};
}
