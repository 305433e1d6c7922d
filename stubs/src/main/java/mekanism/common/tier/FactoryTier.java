/** Stand-in for Mekanism 10.7's FactoryTier: how many processes a factory of each tier runs. */
package mekanism.common.tier;

public enum FactoryTier {
    BASIC(3), ADVANCED(5), ELITE(7), ULTIMATE(9);

    public final int processes;

    FactoryTier(int processes) {
        this.processes = processes;
    }
}
