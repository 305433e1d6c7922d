/** Stand-in for Minecraft 1.21.1's RenderType: a named render type and the texture it draws, so a test can read it; nothing is set up. */
package net.minecraft.client.renderer;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;

public class RenderType {
    private static final RenderType GUI = new RenderType("gui");
    private static final Map<ResourceLocation, RenderType> ENTITY_SOLID = new HashMap<>();
    private final String name;
    private final ResourceLocation texture;

    private RenderType(String name) { this(name, null); }

    private RenderType(String name, ResourceLocation texture) {
        this.name = name;
        this.texture = texture;
    }

    public static RenderType gui() { return GUI; }

    /** The solid entity type of a texture: one per texture, as the game keeps them. */
    public static RenderType entitySolid(ResourceLocation texture) { return ENTITY_SOLID.computeIfAbsent(texture, id -> new RenderType("entity_solid", id)); }

    /** The texture drawn, or null. */
    public ResourceLocation texture() { return texture; }

    @Override
    public String toString() { return name; }
}
