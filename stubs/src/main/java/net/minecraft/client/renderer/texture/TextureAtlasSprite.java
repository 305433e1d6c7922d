/** Stand-in for Minecraft 1.21.1's TextureAtlasSprite: a named region of an atlas; no pixels are held. */
package net.minecraft.client.renderer.texture;

import net.minecraft.resources.ResourceLocation;

public class TextureAtlasSprite {
    private final ResourceLocation name;

    public TextureAtlasSprite(ResourceLocation name) {
        this.name = name;
    }

    /** The sprite's id in its atlas (the stand-in's way to read back which sprite was drawn). */
    public ResourceLocation name() { return name; }
}
