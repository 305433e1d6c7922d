/** Stand-in for NeoForge 21.1's ICapabilityProvider: answers a capability for an object (here a block entity). */
package net.neoforged.neoforge.capabilities;

@FunctionalInterface
public interface ICapabilityProvider<O, C, T> {
    T getCapability(O object, C context);
}
