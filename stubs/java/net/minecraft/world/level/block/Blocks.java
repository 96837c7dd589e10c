// Stand-in for Minecraft 26.2's Blocks, not the game's code: written from SymeDor's calls.
package net.minecraft.world.level.block;

import net.fabricmc.fabric.api.tag.convention.v2.ConventionalBlockTags;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.phys.shapes.Shapes;

/** A few ready-made blocks for hosts and tests; define others with new Block(Properties). */
public final class Blocks {
    public static final Block AIR = new Block(Block.Properties.of("minecraft:air").air());
    public static final Block STONE = new Block(Block.Properties.of("minecraft:stone").mapColor(MapColor.STONE));
    public static final Block DIRT = new Block(Block.Properties.of("minecraft:dirt").mapColor(MapColor.DIRT));
    public static final Block GRASS_BLOCK = new Block(Block.Properties.of("minecraft:grass_block")
            .mapColor(MapColor.GRASS).tint(Block.Tint.GRASS).texture("minecraft:block/grass_block_top"));
    public static final Block OAK_LEAVES = new Block(Block.Properties.of("minecraft:oak_leaves")
            .mapColor(MapColor.PLANT).tint(Block.Tint.FOLIAGE).tag(BlockTags.LEAVES));
    public static final Block WATER = new Block(Block.Properties.of("minecraft:water")
            .mapColor(MapColor.WATER).fluid(FluidState.WATER).shape(Shapes.empty()).noCollision()
            .tint(Block.Tint.WATER).texture("minecraft:block/water_still"));
    /**
     * The torch box here is 2/16 wide (7/16 to 9/16), while the game's standing torch shape runs
     * from 6/16 to 10/16 across and is 10/16 tall.
     */
    public static final Block TORCH = new Block(Block.Properties.of("minecraft:torch").lightLevel(14)
            .shape(Shapes.box(0.4375, 0.0, 0.4375, 0.5625, 0.625, 0.5625)).noCollision());
    public static final Block GLOWSTONE = new Block(Block.Properties.of("minecraft:glowstone").lightLevel(15)
            .mapColor(MapColor.SAND));
    public static final Block COAL_ORE = new Block(Block.Properties.of("minecraft:coal_ore")
            .mapColor(MapColor.STONE).tag(ConventionalBlockTags.ORES));
    public static final Block DANDELION = new BushBlock(Block.Properties.of("minecraft:dandelion")
            .mapColor(MapColor.PLANT).tag(ConventionalBlockTags.FLOWERS)
            .shape(Shapes.box(0.3125, 0.0, 0.3125, 0.6875, 0.625, 0.6875)).noCollision());

    private Blocks() {
    }
}
