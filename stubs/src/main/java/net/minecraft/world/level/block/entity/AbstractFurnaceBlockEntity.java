/**
 * Stand-in for Minecraft 1.21.1's AbstractFurnaceBlockEntity: slot 0 takes the input, 1 the fuel
 * and 2 the result. While lit, a cookable input cooks for its recipe's time; an unlit furnace with a
 * cookable input burns one fuel (coal burns 1600 ticks). litTime, cookingProgress and
 * cookingTotalTime are public here (the game opens them with an access transformer).
 */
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
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.AbstractCookingRecipe;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public abstract class AbstractFurnaceBlockEntity extends BlockEntity implements Container {
    private final List<ItemStack> items = new ArrayList<>(Collections.nCopies(3, ItemStack.EMPTY));
    private final RecipeType<?> recipeType;
    public int litTime;
    public int cookingProgress;
    public int cookingTotalTime;

    protected AbstractFurnaceBlockEntity(BlockEntityType<?> type, BlockPos position, BlockState state, RecipeType<?> recipeType) {
        super(type, position, state);
        this.recipeType = recipeType;
    }

    public static boolean isFuel(ItemStack stack) { return stack.is(Items.COAL); }

    public static void serverTick(Level level, BlockPos position, BlockState state, AbstractFurnaceBlockEntity furnace) {
        boolean changed = false;
        if (furnace.litTime > 0) furnace.litTime--;
        ItemStack input = furnace.items.get(0);
        AbstractCookingRecipe recipe = (AbstractCookingRecipe) level.getServer().getRecipeManager().getRecipes().stream().map(holder -> holder.value())
            .filter(it -> it.getType() == furnace.recipeType && it.getIngredients().get(0).test(input)).findFirst().orElse(null);
        ItemStack output = furnace.items.get(2);
        ItemStack result = recipe == null ? ItemStack.EMPTY : recipe.getResultItem(level.registryAccess());
        boolean cookable = !result.isEmpty() && (output.isEmpty() || ItemStack.isSameItemSameComponents(output, result) && output.getCount() + result.getCount() <= output.getMaxStackSize());
        ItemStack fuel = furnace.items.get(1);
        if (furnace.litTime == 0 && cookable && isFuel(fuel)) {
            furnace.litTime = 1600;
            fuel.shrink(1);
            changed = true;
        }
        if (furnace.litTime > 0 && cookable) {
            furnace.cookingTotalTime = recipe.getCookingTime();
            if (++furnace.cookingProgress >= furnace.cookingTotalTime) {
                furnace.cookingProgress = 0;
                furnace.items.set(2, output.isEmpty() ? result.copy() : output.copyWithCount(output.getCount() + result.getCount()));
                input.shrink(1);
            }
            changed = true;
        } else furnace.cookingProgress = 0;
        if (changed) furnace.setChanged();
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
        tag.putInt("BurnTime", litTime);
        tag.putInt("CookTime", cookingProgress);
        tag.putInt("CookTimeTotal", cookingTotalTime);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        Collections.fill(items, ItemStack.EMPTY);
        tag.getList("Items", 10).forEach(entry -> items.set(((CompoundTag) entry).getInt("Slot"), ItemStack.parseOptional(registries, (CompoundTag) entry)));
        litTime = tag.getInt("BurnTime");
        cookingProgress = tag.getInt("CookTime");
        cookingTotalTime = tag.getInt("CookTimeTotal");
    }
}
