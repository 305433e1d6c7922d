/** Stand-in for Minecraft 1.21.1's BufferUploader: draws a mesh with the current shader; nothing reaches a GPU. */
package com.mojang.blaze3d.vertex;

public final class BufferUploader {
    private BufferUploader() {}

    public static void drawWithShader(MeshData mesh) {}
}
