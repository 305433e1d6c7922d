/** Stand-in for Minecraft 1.21.1's Holder: a registry entry, with the key it is registered under. */
package net.minecraft.core;

import java.util.Optional;
import net.minecraft.resources.ResourceKey;

public interface Holder<T> {
    Optional<ResourceKey<T>> unwrapKey();
}
