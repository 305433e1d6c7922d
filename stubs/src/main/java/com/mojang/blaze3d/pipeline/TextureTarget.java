/** Stand-in for Minecraft 1.21.1's TextureTarget: a render target of the given size. */
package com.mojang.blaze3d.pipeline;

public class TextureTarget extends RenderTarget {
    /**
     * No buffers are created here, unlike Minecraft.
     */
    public TextureTarget(int width, int height, boolean useDepth, boolean onOsx) {
        this.width = width;
        this.height = height;
    }
}
