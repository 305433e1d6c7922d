/** Stand-in for NeoForge 21.1's IFluidHandler: tanks that are filled and drained, simulated or for real. */
package net.neoforged.neoforge.fluids.capability;

import net.neoforged.neoforge.fluids.FluidStack;

public interface IFluidHandler {
    int getTanks();

    FluidStack getFluidInTank(int tank);

    /** How much of resource went in. */
    int fill(FluidStack resource, FluidAction action);

    /** Up to resource's amount of its fluid. */
    FluidStack drain(FluidStack resource, FluidAction action);

    enum FluidAction { EXECUTE, SIMULATE }
}
