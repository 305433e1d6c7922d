/** Stand-in for Minecraft 1.21.1's BakedQuad (NeoForge's six-argument form): packed vertices and how the face is shaded. */
package net.minecraft.client.renderer.block.model;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.Direction;

public record BakedQuad(int[] vertices, int tintIndex, Direction direction, TextureAtlasSprite sprite, boolean isShade, boolean ambientOcclusion) {
    public boolean hasAmbientOcclusion() { return ambientOcclusion; }
}
