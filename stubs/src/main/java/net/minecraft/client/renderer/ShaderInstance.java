/** Stand-in for Minecraft 1.21.1's ShaderInstance (NeoForge's constructor with a vertex format): a named core shader; nothing is compiled. */
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexFormat;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceProvider;

public class ShaderInstance {
    private final ResourceLocation name;
    private final VertexFormat format;

    public ShaderInstance(ResourceProvider provider, ResourceLocation name, VertexFormat format) {
        this.name = name;
        this.format = format;
    }

    public String getName() { return name.toString(); }

    public VertexFormat getVertexFormat() { return format; }
}
