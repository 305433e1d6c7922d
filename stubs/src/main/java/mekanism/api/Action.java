/** Stand-in for Mekanism 10.7's Action: whether a transfer happens or is only simulated. */
package mekanism.api;

public enum Action {
    EXECUTE, SIMULATE;

    public boolean execute() { return this == EXECUTE; }
}
