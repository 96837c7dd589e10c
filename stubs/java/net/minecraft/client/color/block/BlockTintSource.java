// Stand-in for Minecraft 26.2's BlockTintSource, not the game's code: written from SymeDor's calls.
package net.minecraft.client.color.block;

import net.minecraft.client.renderer.block.BlockAndTintGetter;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

/** Computes a block's tint colour (0xRRGGBB) at a position. */
@FunctionalInterface
public interface BlockTintSource {
    int colorInWorld(BlockState state, BlockAndTintGetter level, BlockPos pos);
}
