/** Stand-in for Mojang DataFixerUpper's MapLike: the fields of a serialized object, by name. */
package com.mojang.serialization;

public interface MapLike<T> {
    T get(String key);
}
