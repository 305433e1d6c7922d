/** Stand-in for Minecraft 1.21.1's ShaderInstance (NeoForge's constructor with a vertex format): a core shader; nothing is compiled or kept. */
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexFormat;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceProvider;

public class ShaderInstance {
    public ShaderInstance(ResourceProvider provider, ResourceLocation name, VertexFormat format) {}
}
