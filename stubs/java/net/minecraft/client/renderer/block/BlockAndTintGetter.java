// Stand-in for Minecraft 26.2's BlockAndTintGetter, not the game's code: written from SymeDor's calls.
package net.minecraft.client.renderer.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.biome.Biome;

/** Blocks plus the biome at each position, which block tints read. */
public interface BlockAndTintGetter extends BlockGetter {
    Holder<Biome> getBiome(BlockPos pos);
}
