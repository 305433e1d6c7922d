/** Stand-in for Mojang DataFixerUpper's Codec: encodes a value into a serialized form. */
package com.mojang.serialization;

public interface Codec<A> {
    <T> DataResult<T> encodeStart(DynamicOps<T> ops, A input);
}
