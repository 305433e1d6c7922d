/** Stand-in for Mekanism 10.7's item-to-item machines: each process turns its input slot into its output slot over TICKS_REQUIRED ticks while energy lasts. */
package mekanism.common.tile.prefab;

import mekanism.api.Action;
import mekanism.api.recipes.ItemStackToItemStackRecipe;
import mekanism.common.inventory.slot.BasicInventorySlot;
import mekanism.common.recipe.MekanismRecipeType;
import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public class TileEntityProgressMachine extends BlockEntity {
    /**
     * Fixed values here; in Mekanism, speed and energy upgrades change the ticks a process needs
     * and the energy it uses.
     */
    public static final int TICKS_REQUIRED = 200;
    public static final long ENERGY_PER_TICK = 50;

    private final MekanismRecipeType<ItemStackToItemStackRecipe> recipeType;
    private final BasicInventorySlot[] inputs;
    private final BasicInventorySlot[] outputs;
    private final int[] progress;
    private long energy;

    public TileEntityProgressMachine(BlockEntityType<?> type, BlockPos position, BlockState state, MekanismRecipeType<ItemStackToItemStackRecipe> recipeType, int processes) {
        super(type, position, state);
        this.recipeType = recipeType;
        inputs = new BasicInventorySlot[processes];
        outputs = new BasicInventorySlot[processes];
        progress = new int[processes];
        for (int process = 0; process < processes; process++) {
            inputs[process] = new BasicInventorySlot(stack -> recipeType.getRecipes(getLevel()).stream().anyMatch(recipe -> recipe.input().testType(stack)));
            outputs[process] = new BasicInventorySlot(stack -> false);
        }
    }

    public MekanismRecipeType<ItemStackToItemStackRecipe> getRecipeType() { return recipeType; }

    public BasicInventorySlot getInputSlot(int process) { return inputs[process]; }

    public BasicInventorySlot getOutputSlot(int process) { return outputs[process]; }

    public int getOperatingTicks(int process) { return progress[process]; }

    public long getEnergy() { return energy; }

    public void setEnergy(long energy) { this.energy = energy; }

    public void tickServer() {
        for (int process = 0; process < inputs.length; process++) {
            ItemStack input = inputs[process].getStack();
            ItemStackToItemStackRecipe recipe = recipeType.getRecipes(getLevel()).stream().filter(it -> it.input().test(input)).findFirst().orElse(null);
            BasicInventorySlot output = outputs[process];
            boolean room = recipe != null && (output.getStack().isEmpty() || ItemStack.isSameItemSameComponents(output.getStack(), recipe.output())
                && output.getStack().getCount() + recipe.output().getCount() <= output.getStack().getMaxStackSize());
            if (!room) { progress[process] = 0; continue; }
            if (energy < ENERGY_PER_TICK) continue;
            energy -= ENERGY_PER_TICK;
            if (++progress[process] < TICKS_REQUIRED) continue;
            progress[process] = 0;
            inputs[process].extractItem(recipe.input().amount(), Action.EXECUTE);
            output.setStack(recipe.output().copyWithCount(output.getStack().getCount() + recipe.output().getCount()));
            setChanged();
        }
    }
}
