package net.minecraft.client.gui.font;

import net.minecraft.resources.ResourceLocation;

/** Stand-in for Minecraft 1.21.1's FontSet: names the font it stands for; holds no glyphs. */
public class FontSet {
    private final ResourceLocation name;

    public FontSet(ResourceLocation name) { this.name = name; }

    public ResourceLocation name() { return name; }
}
