/** Stand-in for NeoForge 21.1's FluidBucketWrapper: a bucket holds one bucket (1000 mB) of its fluid or nothing, and becomes the other bucket when filled or drained whole. */
package net.neoforged.neoforge.fluids.capability.wrappers;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.BucketItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandlerItem;

public class FluidBucketWrapper implements IFluidHandlerItem {
    protected ItemStack container;

    public FluidBucketWrapper(ItemStack container) {
        this.container = container;
    }

    @Override
    public ItemStack getContainer() { return container; }

    public FluidStack getFluid() {
        // Any item that is not a BucketItem, a milk bucket among them, throws ClassCastException
        // here in this stub, unlike NeoForge, which does not throw for such items.
        Fluid content = ((BucketItem) container.getItem()).content;
        return content == Fluids.EMPTY ? FluidStack.EMPTY : new FluidStack(content, 1000);
    }

    private static Item bucketOf(Fluid fluid) {
        for (Item item : BuiltInRegistries.ITEM) if (item instanceof BucketItem bucket && bucket.content == fluid) return item;
        return null;
    }

    @Override
    public int getTanks() { return 1; }

    @Override
    public FluidStack getFluidInTank(int tank) { return getFluid(); }

    @Override
    public int getTankCapacity(int tank) { return 1000; }

    @Override
    public boolean isFluidValid(int tank, FluidStack stack) { return bucketOf(stack.getFluid()) != null; }

    @Override
    public int fill(FluidStack resource, FluidAction action) {
        if (container.getCount() != 1 || resource.getAmount() < 1000 || !getFluid().isEmpty()) return 0;
        Item filled = bucketOf(resource.getFluid());
        if (filled == null || resource.getFluid() == Fluids.EMPTY) return 0;
        if (action.execute()) container = new ItemStack(filled);
        return 1000;
    }

    @Override
    public FluidStack drain(FluidStack resource, FluidAction action) {
        FluidStack held = getFluid();
        if (resource.isEmpty() || held.isEmpty() || resource.getFluid() != held.getFluid()) return FluidStack.EMPTY;
        return drain(resource.getAmount(), action);
    }

    @Override
    public FluidStack drain(int maxDrain, FluidAction action) {
        FluidStack held = getFluid();
        if (container.getCount() != 1 || maxDrain < 1000 || held.isEmpty()) return FluidStack.EMPTY;
        if (action.execute()) container = new ItemStack(bucketOf(Fluids.EMPTY));
        return held;
    }
}
