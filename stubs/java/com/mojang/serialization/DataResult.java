// Stand-in for Mojang's DataFixerUpper DataResult, not its real code: written from SymeDor's calls.
package com.mojang.serialization;

import java.util.Optional;

/** The outcome of encoding: a value. */
public final class DataResult<R> {
    private final R value;

    private DataResult(R value) {
        this.value = value;
    }

    public static <R> DataResult<R> success(R value) {
        return new DataResult<>(value);
    }

    public Optional<R> result() {
        return Optional.ofNullable(value);
    }
}
