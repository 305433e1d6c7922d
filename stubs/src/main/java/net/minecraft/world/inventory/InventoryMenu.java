/** Stand-in for Minecraft 1.21.1's InventoryMenu: the menu that is open when no other is; its slots are the player's inventory. */
package net.minecraft.world.inventory;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class InventoryMenu extends AbstractContainerMenu {
    public static final ResourceLocation BLOCK_ATLAS = ResourceLocation.withDefaultNamespace("textures/atlas/blocks.png");

    public InventoryMenu(Inventory inventory) {
        super(null, 0);
        // Only inventory slots 0-35; the game's menu has 46.
        for (int slot = 0; slot < Inventory.INVENTORY_SIZE; slot++) addSlot(new Slot(inventory, slot, 0, 0));
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) { return ItemStack.EMPTY; }

    @Override
    public boolean stillValid(Player player) { return true; }
}
