/** Stand-in for Mekanism 10.7's BasicChemicalTank: one chemical up to a capacity. */
package mekanism.common.capabilities.chemical;

import mekanism.api.Action;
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

    /** Adds what fits of stack when the tank is empty or holds its chemical; returns the rest. */
    public ChemicalStack insert(ChemicalStack stack, Action action) {
        if (stack.isEmpty() || !stored.isEmpty() && stored.getChemical() != stack.getChemical()) return stack;
        long moved = Math.min(stack.getAmount(), capacity - stored.getAmount());
        if (moved > 0 && action.execute()) change(new ChemicalStack(stack.getChemical(), stored.getAmount() + moved));
        return new ChemicalStack(stack.getChemical(), stack.getAmount() - moved);
    }

    /** Takes up to amount of the chemical held; returns what was taken. */
    public ChemicalStack extract(long amount, Action action) {
        long moved = Math.min(amount, stored.getAmount());
        if (moved <= 0) return ChemicalStack.EMPTY;
        ChemicalStack taken = new ChemicalStack(stored.getChemical(), moved);
        if (action.execute()) change(new ChemicalStack(stored.getChemical(), stored.getAmount() - moved));
        return taken;
    }

    private void change(ChemicalStack stack) {
        stored = stack;
        onContentsChanged();
    }

    /** Called after an insertion or extraction changed the contents. */
    public void onContentsChanged() {
    }
}
