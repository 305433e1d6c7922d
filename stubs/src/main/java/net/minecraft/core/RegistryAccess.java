/** Stand-in for Minecraft 1.21.1's RegistryAccess: the registries a buffer or codec resolves against; the stand-in holds none. */
package net.minecraft.core;

public interface RegistryAccess extends HolderLookup.Provider {
    RegistryAccess EMPTY = new RegistryAccess() { };

    /** The data-driven registries; the stand-in holds none. */
    default java.util.stream.Stream<RegistryEntry<?>> registries() { return java.util.stream.Stream.empty(); }

    record RegistryEntry<T>(net.minecraft.resources.ResourceKey<? extends Registry<T>> key, Registry<T> value) {
    }
}
