// Stand-in for Minecraft 26.2's BlockColors, not the game's code: written from SymeDor's calls.
package net.minecraft.client.color.block;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/** Tint sources by the block's declared tint: the grass, foliage or water colour of the biome there. */
public class BlockColors {
    private static final BlockTintSource GRASS = (state, level, pos) ->
            level.getBiome(pos).value().getGrassColor(pos.getX(), pos.getZ());
    private static final BlockTintSource FOLIAGE = (state, level, pos) ->
            level.getBiome(pos).value().getFoliageColor();
    private static final BlockTintSource WATER = (state, level, pos) ->
            level.getBiome(pos).value().getWaterColor();

    /** The source for tint slot 0 of a tinted block; null for other slots and untinted blocks. */
    public BlockTintSource getTintSource(BlockState state, int tintIndex) {
        if (tintIndex != 0) return null;
        return switch (state.getBlock().properties().tint()) {
            case NONE -> null;
            case GRASS -> GRASS;
            case FOLIAGE -> FOLIAGE;
            case WATER -> WATER;
        };
    }
}
