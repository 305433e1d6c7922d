/** Stand-in for Minecraft 1.21.1's TextureManager: textures registered by id; releasing one frees its id. */
package net.minecraft.client.renderer.texture;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;

public class TextureManager {
    private final Map<ResourceLocation, AbstractTexture> textures = new HashMap<>();

    /**
     * Minecraft also loads it; this does not.
     */
    public void register(ResourceLocation id, AbstractTexture texture) { textures.put(id, texture); }

    /** The texture registered under {@code id}, or null. */
    public AbstractTexture getTexture(ResourceLocation id) { return textures.get(id); }

    public void release(ResourceLocation id) {
        AbstractTexture texture = textures.remove(id);
        if (texture != null) texture.releaseId();
    }
}
