package net.minecraft.client.renderer;

import net.minecraft.resources.ResourceLocation;

/** Stand-in for Minecraft 1.21.1's RenderType: a named render type; nothing is set up. */
public class RenderType {
    private static final RenderType GUI = new RenderType("gui");
    private final String name;

    private RenderType(String name) { this.name = name; }

    public static RenderType gui() { return GUI; }

    /** An opaque lit entity type over a texture; named after it. */
    public static RenderType entitySolid(ResourceLocation texture) { return new RenderType("entity_solid[" + texture + "]"); }

    @Override
    public String toString() { return name; }
}
