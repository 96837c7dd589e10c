// Stand-in for Minecraft 26.2's ChunkPos, not the game's code: written from SymeDor's calls.
package net.minecraft.world.level;

/** A 16x16 column of blocks; pack puts x in the low and z in the high 32 bits. */
public record ChunkPos(int x, int z) {
    /** A key no real chunk has: both coordinates lie far beyond any world border. */
    public static final long INVALID_CHUNK_POS = pack(1_875_066, 1_875_066);

    public static long pack(int x, int z) {
        return (long) x & 0xFFFFFFFFL | ((long) z & 0xFFFFFFFFL) << 32;
    }

    public static int getX(long packed) {
        return (int) packed;
    }

    public static int getZ(long packed) {
        return (int) (packed >>> 32);
    }
}
