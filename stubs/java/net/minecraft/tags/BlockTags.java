// Stand-in for Minecraft 26.2's BlockTags, not the game's code: written from SymeDor's calls.
package net.minecraft.tags;

import net.minecraft.world.level.block.Block;

public final class BlockTags {
    public static final TagKey<Block> LEAVES = TagKey.create("minecraft:leaves");
    public static final TagKey<Block> CRYSTAL_SOUND_BLOCKS = TagKey.create("minecraft:crystal_sound_blocks");

    private BlockTags() {
    }
}
