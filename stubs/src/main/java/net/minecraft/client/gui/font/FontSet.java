/** Stand-in for Minecraft 1.21.1's FontSet: the glyphs of a font; holds none. */
package net.minecraft.client.gui.font;

import net.minecraft.resources.ResourceLocation;

public class FontSet {
    public FontSet(ResourceLocation name) {}
}
