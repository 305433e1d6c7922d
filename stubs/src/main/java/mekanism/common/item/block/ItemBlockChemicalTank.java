/** Stand-in for Mekanism 10.7's ItemBlockChemicalTank: a chemical tank item, which keeps the tank's chemical as a component. */
package mekanism.common.item.block;

import mekanism.api.MekanismAPI;
import mekanism.api.chemical.ChemicalStack;
import mekanism.common.capabilities.chemical.BasicChemicalTank;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;

public class ItemBlockChemicalTank extends BlockItem {
    public static final DataComponentType<ChemicalStack> CHEMICAL = new DataComponentType<>("mekanism:chemical", ItemBlockChemicalTank::write, ItemBlockChemicalTank::read);

    private final long capacity;

    public ItemBlockChemicalTank(Block block, long capacity) {
        super(block, new Item.Properties().stacksTo(1));
        this.capacity = capacity;
    }

    /** The tank the stack carries, as it is now; what is inserted into it or extracted from it is written back to the stack. */
    public BasicChemicalTank getChemicalTank(ItemStack stack) {
        BasicChemicalTank tank = new BasicChemicalTank(capacity) {
            @Override
            public void onContentsChanged() {
                if (getStack().isEmpty()) stack.remove(CHEMICAL);
                else stack.set(CHEMICAL, getStack());
            }
        };
        tank.setStack(stack.getOrDefault(CHEMICAL, ChemicalStack.EMPTY));
        return tank;
    }

    private static CompoundTag write(ChemicalStack chemical) {
        CompoundTag tag = new CompoundTag();
        tag.putString("id", MekanismAPI.CHEMICAL_REGISTRY.getKey(chemical.getChemical()).toString());
        tag.putLong("amount", chemical.getAmount());
        return tag;
    }

    private static ChemicalStack read(CompoundTag tag) {
        return new ChemicalStack(MekanismAPI.CHEMICAL_REGISTRY.get(ResourceLocation.parse(tag.getString("id"))), tag.getLong("amount"));
    }
}
