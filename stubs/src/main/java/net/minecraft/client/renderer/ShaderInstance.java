/** Stand-in for Minecraft 1.21.1's ShaderInstance (NeoForge's constructor with a vertex format): a named core shader; nothing is compiled. */
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexFormat;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceProvider;

public record ShaderInstance(ResourceLocation getName, VertexFormat getVertexFormat) {
    public ShaderInstance(ResourceProvider provider, ResourceLocation name, VertexFormat format) { this(name, format); }
}
