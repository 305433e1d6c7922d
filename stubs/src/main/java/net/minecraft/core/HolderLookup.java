/** Stand-in for Minecraft 1.21.1's HolderLookup: the registries that NBT and codecs resolve against. */
package net.minecraft.core;

public interface HolderLookup {
    interface Provider {
    }
}
