/** Stand-in for Mekanism 10.7's BasicFluidTank: one fluid up to a capacity, filled and drained as a fluid handler. */
package mekanism.common.capabilities.fluid;

import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;

public class BasicFluidTank implements IFluidHandler {
    private final int capacity;
    private FluidStack stored = FluidStack.EMPTY;

    public BasicFluidTank(int capacity) {
        this.capacity = capacity;
    }

    public int getTanks() { return 1; }

    public FluidStack getFluidInTank(int tank) { return stored; }

    public int getTankCapacity(int tank) { return capacity; }

    /**
     * Every fluid is valid in this stub, unlike Mekanism's tank, which tests each fluid against a
     * validator it is built with.
     */
    public boolean isFluidValid(int tank, FluidStack stack) { return true; }

    public int fill(FluidStack resource, FluidAction action) {
        if (resource.isEmpty() || !stored.isEmpty() && stored.getFluid() != resource.getFluid()) return 0;
        int filled = Math.min(capacity - stored.getAmount(), resource.getAmount());
        if (action.execute() && filled > 0) stored = new FluidStack(resource.getFluid(), stored.getAmount() + filled);
        return filled;
    }

    public FluidStack drain(FluidStack resource, FluidAction action) {
        return resource.isEmpty() || stored.getFluid() != resource.getFluid() ? FluidStack.EMPTY : drain(resource.getAmount(), action);
    }

    public FluidStack drain(int maxDrain, FluidAction action) {
        int drained = Math.min(maxDrain, stored.getAmount());
        if (drained <= 0) return FluidStack.EMPTY;
        FluidStack result = new FluidStack(stored.getFluid(), drained);
        if (action.execute()) stored = drained == stored.getAmount() ? FluidStack.EMPTY : new FluidStack(stored.getFluid(), stored.getAmount() - drained);
        return result;
    }
}
