package net.minecraft.client.renderer;

/** Stand-in for Minecraft 1.21.1's RenderType: a named render type; nothing is set up. */
public class RenderType {
    private static final RenderType GUI = new RenderType("gui");
    private final String name;

    private RenderType(String name) { this.name = name; }

    public static RenderType gui() { return GUI; }

    @Override
    public String toString() { return name; }
}
