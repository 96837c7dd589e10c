// Stand-in for Minecraft 26.2's RandomSource, not the game's code: written from SymeDor's calls.
package net.minecraft.util;

import java.util.Random;

/** A seeded random number source backed by java.util.Random. */
public final class RandomSource {
    private final Random random;

    private RandomSource(Random random) {
        this.random = random;
    }

    public static RandomSource create(long seed) {
        return new RandomSource(new Random(seed));
    }

    public int nextInt(int bound) {
        return random.nextInt(bound);
    }
}
