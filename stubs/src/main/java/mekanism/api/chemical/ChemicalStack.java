/** Stand-in for Mekanism 10.7's ChemicalStack: an amount of one chemical, in millibuckets; empty when there is none. */
package mekanism.api.chemical;

public final class ChemicalStack {
    public static final ChemicalStack EMPTY = new ChemicalStack(null, 0);

    private final Chemical chemical;
    private final long amount;

    public ChemicalStack(Chemical chemical, long amount) {
        this.chemical = chemical;
        this.amount = amount;
    }

    public boolean isEmpty() { return chemical == null || amount <= 0; }

    public Chemical getChemical() { return chemical; }

    public long getAmount() { return isEmpty() ? 0 : amount; }
}
