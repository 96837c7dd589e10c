// Stand-in for Mojang's DataFixerUpper Codec, not its real code: written from SymeDor's calls.
package com.mojang.serialization;

/** Turns a value into the format of the given ops (only encoding is needed here). */
public interface Codec<A> {
    <T> DataResult<T> encodeStart(DynamicOps<T> ops, A input);
}
