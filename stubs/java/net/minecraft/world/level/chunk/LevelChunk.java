// Stand-in for Minecraft 26.2's LevelChunk, not the game's code: written from SymeDor's calls.
package net.minecraft.world.level.chunk;

import java.util.Map;
import java.util.TreeMap;
import java.util.function.BiConsumer;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/** The non-air blocks of one 16x16 column, kept per x/z column ordered by y. */
public class LevelChunk {
    private final ChunkPos pos;
    @SuppressWarnings("unchecked")
    private final TreeMap<Integer, BlockState>[] columns = new TreeMap[256];

    public LevelChunk(ChunkPos pos) {
        this.pos = pos;
    }

    private static int columnIndex(int x, int z) {
        return (z & 15) << 4 | x & 15;
    }

    public BlockState getBlockState(BlockPos blockPos) {
        TreeMap<Integer, BlockState> column = columns[columnIndex(blockPos.getX(), blockPos.getZ())];
        BlockState state = column == null ? null : column.get(blockPos.getY());
        return state == null ? Blocks.AIR.defaultBlockState() : state;
    }

    /** Stores the state; air clears the position. */
    public void setBlockState(BlockPos blockPos, BlockState state) {
        int index = columnIndex(blockPos.getX(), blockPos.getZ());
        if (state.isAir()) {
            if (columns[index] != null) columns[index].remove(blockPos.getY());
            return;
        }
        if (columns[index] == null) columns[index] = new TreeMap<>();
        columns[index].put(blockPos.getY(), state);
    }

    /**
     * True when no block at or above pos in its column stops sky light: one with a collision
     * shape or a fluid.
     */
    public boolean canSeeSky(BlockPos blockPos) {
        TreeMap<Integer, BlockState> column = columns[columnIndex(blockPos.getX(), blockPos.getZ())];
        if (column == null) return true;
        for (BlockState state : column.tailMap(blockPos.getY(), true).values()) {
            if (!state.getCollisionShape(null, blockPos).isEmpty() || !state.getFluidState().isEmpty()) return false;
        }
        return true;
    }

    /**
     * Calls output for every stored (non-air) block whose state passes the filter, column by
     * column, bottom to top.
     */
    public void findBlocks(Predicate<BlockState> filter, BiConsumer<BlockPos, BlockState> output) {
        int baseX = pos.x() << 4;
        int baseZ = pos.z() << 4;
        for (int index = 0; index < columns.length; index++) {
            TreeMap<Integer, BlockState> column = columns[index];
            if (column == null) continue;
            for (Map.Entry<Integer, BlockState> entry : column.entrySet()) {
                if (filter.test(entry.getValue())) {
                    output.accept(new BlockPos(baseX + (index & 15), entry.getKey(), baseZ + (index >> 4)), entry.getValue());
                }
            }
        }
    }
}
