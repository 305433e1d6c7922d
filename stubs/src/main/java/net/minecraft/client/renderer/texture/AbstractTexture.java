/** Stand-in for Minecraft 1.21.1's AbstractTexture: a texture id handed out on first use; no pixels, and filters are not kept. */
package net.minecraft.client.renderer.texture;

import net.minecraft.server.packs.resources.ResourceManager;

public abstract class AbstractTexture implements AutoCloseable {
    private static int nextId = 100_000;

    protected int id = -1;

    public int getId() {
        if (id == -1) id = nextId++;
        return id;
    }

    public void releaseId() { id = -1; }

    /**
     * Empty here; Minecraft sets OpenGL filtering.
     */
    public void setFilter(boolean blur, boolean mipmap) {}

    public abstract void load(ResourceManager resourceManager) throws java.io.IOException;

    @Override
    public void close() {}
}
