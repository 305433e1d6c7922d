/** Stand-in for Minecraft 1.21.1's HolderSet: the entries of a tag. */
package net.minecraft.core;

import java.util.stream.Stream;

public interface HolderSet<T> {
    Stream<Holder<T>> stream();

    interface Named<T> extends HolderSet<T> {
    }
}
