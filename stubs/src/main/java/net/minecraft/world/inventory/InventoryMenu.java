package net.minecraft.world.inventory;

import net.minecraft.resources.ResourceLocation;

/** Stand-in for Minecraft 1.21.1's InventoryMenu: only the block atlas id the mod reads. */
public class InventoryMenu {
    public static final ResourceLocation BLOCK_ATLAS = ResourceLocation.withDefaultNamespace("textures/atlas/blocks.png");
}
