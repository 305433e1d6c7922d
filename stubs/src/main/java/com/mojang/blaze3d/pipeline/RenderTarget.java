package com.mojang.blaze3d.pipeline;

/**
 * Stand-in for Minecraft 1.21.1's RenderTarget: an off-screen buffer of a size, with a colour
 * texture id handed out once; clearing, binding and freeing are accepted and draw nothing.
 */
public abstract class RenderTarget {
    private static int nextTextureId = 1;

    public int width;
    public int height;
    public final boolean useDepth;
    private final int colorTextureId;
    private int filterMode;
    private final float[] clearChannels = {1f, 1f, 1f, 0f};

    protected RenderTarget(boolean useDepth) {
        this.useDepth = useDepth;
        this.colorTextureId = nextTextureId++;
    }

    public int getColorTextureId() { return colorTextureId; }

    public int getFilterMode() { return filterMode; }

    public void setFilterMode(int filterMode) { this.filterMode = filterMode; }

    public void setClearColor(float red, float green, float blue, float alpha) {
        clearChannels[0] = red;
        clearChannels[1] = green;
        clearChannels[2] = blue;
        clearChannels[3] = alpha;
    }

    public void clear(boolean onOsx) {}

    public void bindWrite(boolean setViewport) {}

    public void destroyBuffers() {}
}
