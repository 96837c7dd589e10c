// Stand-in for Minecraft 26.2's BlockState, not the game's code: written from SymeDor's calls.
package net.minecraft.world.level.block.state;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/** The (single) state of a block; everything is read from the block's properties. */
public final class BlockState {
    private final Block block;

    public BlockState(Block block) {
        this.block = block;
    }

    public Block getBlock() {
        return block;
    }

    public boolean is(TagKey<Block> tag) {
        return block.properties().tags().contains(tag);
    }

    public boolean isAir() {
        return block.properties().isAir();
    }

    public int getLightEmission() {
        return block.properties().lightEmission();
    }

    public FluidState getFluidState() {
        return block.properties().fluid();
    }

    public MapColor getMapColor(BlockGetter level, BlockPos pos) {
        return block.properties().mapColor();
    }

    public VoxelShape getShape(BlockGetter level, BlockPos pos) {
        return block.properties().shape();
    }

    public VoxelShape getCollisionShape(BlockGetter level, BlockPos pos) {
        return block.properties().hasCollision() ? block.properties().shape() : Shapes.empty();
    }

    /** What sight rays stop at: the collision shape. */
    public VoxelShape getVisualShape(BlockGetter level, BlockPos pos) {
        return getCollisionShape(level, pos);
    }

    /** A per-position seed (a mixed hash of the coordinates) for picking model variants. */
    public long getSeed(BlockPos pos) {
        long seed = pos.asLong() * 0x9E3779B97F4A7C15L;
        seed ^= seed >>> 31;
        seed *= 0xBF58476D1CE4E5B9L;
        return seed ^ seed >>> 29;
    }

    @Override
    public String toString() {
        return "BlockState{" + block.getId() + "}";
    }
}
