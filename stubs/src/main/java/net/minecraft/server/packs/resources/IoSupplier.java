package net.minecraft.server.packs.resources;

import java.io.IOException;

/** Stand-in for Minecraft 1.21.1's IoSupplier: opens something that may fail with an IOException. */
@FunctionalInterface
public interface IoSupplier<T> {
    T get() throws IOException;
}
