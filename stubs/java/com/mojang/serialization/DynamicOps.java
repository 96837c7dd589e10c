// Stand-in for Mojang's DataFixerUpper DynamicOps, not its real code: written from SymeDor's calls.
package com.mojang.serialization;

import java.util.Map;

/** Builds values of a data format T (JSON with JsonOps). */
public interface DynamicOps<T> {
    T createInt(int value);

    T createFloat(float value);

    T createBoolean(boolean value);

    /** A map in the entries' order. */
    T createMap(Map<String, T> entries);
}
