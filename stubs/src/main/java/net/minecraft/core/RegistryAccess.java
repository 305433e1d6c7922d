/** Stand-in for Minecraft 1.21.1's RegistryAccess: the registries a buffer or codec resolves against; the stand-in holds none. */
package net.minecraft.core;

public interface RegistryAccess extends HolderLookup.Provider {
    RegistryAccess EMPTY = new RegistryAccess() { };
}
