/** Stand-in for Minecraft 1.21.1's MissingTextureAtlasSprite: the id of the missing-texture sprite. */
package net.minecraft.client.renderer.texture;

import net.minecraft.resources.ResourceLocation;

public final class MissingTextureAtlasSprite {
    private static final ResourceLocation LOCATION = ResourceLocation.withDefaultNamespace("missingno");

    private MissingTextureAtlasSprite() {}

    public static ResourceLocation getLocation() { return LOCATION; }
}
