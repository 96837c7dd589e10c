// Stand-in for Minecraft 26.2's BushBlock, not the game's code: written from SymeDor's calls.
package net.minecraft.world.level.block;

/** A plant block; the mod treats every BushBlock as a flower. */
public class BushBlock extends Block {
    public BushBlock(Properties properties) {
        super(properties);
    }
}
