/** Stand-in for Minecraft 1.21.1's BaseContainerBlockEntity: a block entity whose slots hold items, saved under "Items". */
package net.minecraft.world.level.block.entity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

public abstract class BaseContainerBlockEntity extends BlockEntity implements Container {
    protected final List<ItemStack> items;

    protected BaseContainerBlockEntity(BlockEntityType<?> type, BlockPos position, BlockState state, int size) {
        super(type, position, state);
        this.items = new ArrayList<>(Collections.nCopies(size, ItemStack.EMPTY));
    }

    @Override
    public int getContainerSize() { return items.size(); }

    @Override
    public boolean isEmpty() { return items.stream().allMatch(ItemStack::isEmpty); }

    @Override
    public ItemStack getItem(int slot) { return items.get(slot); }

    @Override
    public ItemStack removeItem(int slot, int amount) {
        ItemStack taken = items.get(slot).split(amount);
        if (!taken.isEmpty()) setChanged();
        return taken;
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        // Unlike the game's BaseContainerBlockEntity, this stub stores the stack without trimming
        // it to getMaxStackSize and without rejecting null.
        items.set(slot, stack);
        setChanged();
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        ListTag list = new ListTag();
        for (int slot = 0; slot < items.size(); slot++) {
            if (items.get(slot).isEmpty()) continue;
            CompoundTag entry = (CompoundTag) items.get(slot).save(registries);
            entry.putInt("Slot", slot);
            list.add(entry);
        }
        tag.put("Items", list);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        Collections.fill(items, ItemStack.EMPTY);
        // A Slot outside 0 to size minus one throws here, where the game's ContainerHelper skips
        // the entry.
        tag.getList("Items", 10).forEach(entry -> items.set(((CompoundTag) entry).getInt("Slot"), ItemStack.parseOptional(registries, (CompoundTag) entry)));
    }
}
