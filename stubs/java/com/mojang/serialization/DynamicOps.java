// Stand-in for the host class com.mojang.serialization.DynamicOps: names the data format a codec reads.
package com.mojang.serialization;

/** A data format whose values have type {@code T} (here only JSON, {@link JsonOps}). */
public interface DynamicOps<T> {
}
