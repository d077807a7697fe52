// Stand-in for the host class com.mojang.serialization.Codec: decodes values of type A from a data format.
package com.mojang.serialization;

/** Reads an {@code A} from data in the format {@code ops}. */
public interface Codec<A> {
    <T> DataResult<A> parse(DynamicOps<T> ops, T input);
}
