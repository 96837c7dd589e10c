// Stand-in for Minecraft 26.2's BlockItem, not the game's code: written from SymeDor's calls.
package net.minecraft.world.item;

import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.Block;

/** An item that places a block; drawn with the block's sprite unless given a texture. */
public class BlockItem extends Item {
    private final Block block;
    private final boolean ownTexture;

    public BlockItem(Block block, Properties properties) {
        super(properties);
        this.block = block;
        this.ownTexture = properties.texture != null;
    }

    public Block getBlock() {
        return block;
    }

    @Override
    public Identifier spriteId() {
        return ownTexture ? super.spriteId() : block.spriteId();
    }
}
