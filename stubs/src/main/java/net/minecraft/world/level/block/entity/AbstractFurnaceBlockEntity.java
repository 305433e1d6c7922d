/**
 * Stand-in for Minecraft 1.21.1's AbstractFurnaceBlockEntity: slot 0 takes the input, 1 the fuel
 * and 2 the result. While lit, a cookable input cooks for its recipe's time; an unlit furnace with a
 * cookable input burns one fuel (coal burns 1600 ticks). litTime, cookingProgress and
 * cookingTotalTime are public here (the game opens them with an access transformer).
 */
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.AbstractCookingRecipe;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public abstract class AbstractFurnaceBlockEntity extends BaseContainerBlockEntity {
    private final RecipeType<?> recipeType;
    public int litTime;
    public int cookingProgress;
    public int cookingTotalTime;

    protected AbstractFurnaceBlockEntity(BlockEntityType<?> type, BlockPos position, BlockState state, RecipeType<?> recipeType) {
        super(type, position, state, 3);
        this.recipeType = recipeType;
    }

    /**
     * Only coal counts as fuel in this stub; Minecraft accepts many fuels, such as wood, charcoal
     * and lava buckets.
     */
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
        // Any stop resets progress to 0 here; Minecraft resets only a lit furnace and makes an
        // unlit one lose 2 progress per tick.
        if (furnace.litTime > 0 && cookable) {
            furnace.cookingTotalTime = recipe.getCookingTime();
            if (++furnace.cookingProgress >= furnace.cookingTotalTime) {
                furnace.cookingProgress = 0;
                furnace.items.set(2, output.isEmpty() ? result.copy() : output.copyWithCount(output.getCount() + result.getCount()));
                input.shrink(1);
            }
            changed = true;
        } else furnace.cookingProgress = 0;
        // Minecraft also switches the furnace block's lit state when burning starts or stops; this
        // stub changes no block state.
        if (changed) furnace.setChanged();
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.putInt("BurnTime", litTime);
        tag.putInt("CookTime", cookingProgress);
        tag.putInt("CookTimeTotal", cookingTotalTime);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        litTime = tag.getInt("BurnTime");
        cookingProgress = tag.getInt("CookTime");
        cookingTotalTime = tag.getInt("CookTimeTotal");
    }
}
