/** Stand-in for Mojang DataFixerUpper's MapCodec: decodes a value from the fields of a serialized object. */
package com.mojang.serialization;

public abstract class MapCodec<A> {
    public abstract <T> DataResult<A> decode(DynamicOps<T> ops, MapLike<T> input);
}
