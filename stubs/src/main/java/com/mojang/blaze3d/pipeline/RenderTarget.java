/**
 * Stand-in for Minecraft 1.21.1's RenderTarget: an off-screen buffer of a size, with a colour
 * texture id handed out once; clearing, binding, filtering and freeing are accepted and draw nothing.
 */
package com.mojang.blaze3d.pipeline;

public abstract class RenderTarget {
    private static int nextTextureId = 1;

    public int width;
    public int height;
    private final int colorTextureId = nextTextureId++;

    public int getColorTextureId() { return colorTextureId; }

    public void setFilterMode(int filterMode) {}

    public void setClearColor(float red, float green, float blue, float alpha) {}

    /**
     * Nothing is cleared here, whereas Minecraft clears the buffer.
     */
    public void clear(boolean onOsx) {}

    public void bindWrite(boolean setViewport) {}

    public void destroyBuffers() {}
}
