/*
 * Computes a block's colored light from its state, world access, position and vanilla light level.
 */
package dev.symedor.api;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;

@FunctionalInterface
public interface ColoredLightProvider {
    ColoredLight getLight(BlockState state, BlockGetter level, BlockPos pos, int vanillaLightLevel);
}
