/** Stand-in for Mekanism 10.7's BasicChemicalTank: one chemical up to a capacity. */
package mekanism.common.capabilities.chemical;

import mekanism.api.chemical.ChemicalStack;

public class BasicChemicalTank {
    private final long capacity;
    private ChemicalStack stored = ChemicalStack.EMPTY;

    public BasicChemicalTank(long capacity) {
        this.capacity = capacity;
    }

    public ChemicalStack getStack() { return stored; }

    public void setStack(ChemicalStack stack) { stored = stack; }

    public long getCapacity() { return capacity; }
}
