// Stand-in for Minecraft 26.2's ModelManager, not the game's code: written from SymeDor's calls.
package net.minecraft.client.resources.model;

/** Holds the block models (built from the blocks, see BlockStateModelSet). */
public class ModelManager {
    private final BlockStateModelSet blockStateModelSet = new BlockStateModelSet();

    public BlockStateModelSet getBlockStateModelSet() {
        return blockStateModelSet;
    }
}
