/** Stand-in for Minecraft 1.21.1's ChestBlockEntity: a chest's 27 slots; its contents are not saved. */
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

public class ChestBlockEntity extends BlockEntity implements Container {
    private final SimpleContainer items = new SimpleContainer(27);

    public ChestBlockEntity(BlockPos position, BlockState state) {
        super(BlockEntityType.CHEST, position, state);
    }

    @Override
    public int getContainerSize() { return items.getContainerSize(); }

    @Override
    public boolean isEmpty() { return items.isEmpty(); }

    @Override
    public ItemStack getItem(int slot) { return items.getItem(slot); }

    @Override
    public ItemStack removeItem(int slot, int amount) { return items.removeItem(slot, amount); }

    @Override
    public void setItem(int slot, ItemStack stack) { items.setItem(slot, stack); }

    @Override
    public int getMaxStackSize() { return 64; }
}
