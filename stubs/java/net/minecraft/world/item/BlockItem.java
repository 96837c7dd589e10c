// Stand-in for Minecraft 26.2's BlockItem, not the game's code: written from SymeDor's calls.
package net.minecraft.world.item;

import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.Block;

/** An item that places a block; drawn with the block's sprite. */
public class BlockItem extends Item {
    private final Block block;

    public BlockItem(Block block, Properties properties) {
        super(properties);
        this.block = block;
    }

    public Block getBlock() {
        return block;
    }

    @Override
    public Identifier spriteId() {
        return block.spriteId();
    }
}
