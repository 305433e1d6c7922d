/** Stand-in for Minecraft 1.21.1's Style: only the id of the default font. */
package net.minecraft.network.chat;

import net.minecraft.resources.ResourceLocation;

public final class Style {
    public static final ResourceLocation DEFAULT_FONT = ResourceLocation.fromNamespaceAndPath("minecraft", "default");

    private Style() {}
}
