// Stand-in for Minecraft 26.2's BlockGetter, not the game's code: written from SymeDor's calls.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/** Read access to blocks, plus a ray cast over them. */
public interface BlockGetter {
    BlockState getBlockState(BlockPos pos);

    default FluidState getFluidState(BlockPos pos) {
        return getBlockState(pos).getFluidState();
    }

    /**
     * Walks the blocks the segment passes through, in order, and returns the first hit on a block
     * shape (chosen by the context) or on a fluid (a fluid fills its whole block). Misses end at
     * the segment's end.
     */
    default BlockHitResult clip(ClipContext context) {
        Vec3 from = context.getFrom();
        Vec3 to = context.getTo();
        Vec3 ray = to.subtract(from);
        Direction missFace = Direction.getNearest(-ray.x, -ray.y, -ray.z);
        if (ray.lengthSqr() < 1.0E-14) {
            return BlockHitResult.miss(to, missFace, BlockPos.containing(to));
        }
        int x = (int) Math.floor(from.x);
        int y = (int) Math.floor(from.y);
        int z = (int) Math.floor(from.z);
        int endX = (int) Math.floor(to.x);
        int endY = (int) Math.floor(to.y);
        int endZ = (int) Math.floor(to.z);
        int stepX = Double.compare(ray.x, 0.0);
        int stepY = Double.compare(ray.y, 0.0);
        int stepZ = Double.compare(ray.z, 0.0);
        // Fraction of the segment needed to cross one block on each axis, and to reach the first
        // boundary.
        double deltaX = stepX == 0 ? Double.MAX_VALUE : 1.0 / Math.abs(ray.x);
        double deltaY = stepY == 0 ? Double.MAX_VALUE : 1.0 / Math.abs(ray.y);
        double deltaZ = stepZ == 0 ? Double.MAX_VALUE : 1.0 / Math.abs(ray.z);
        double nextX = stepX == 0 ? Double.MAX_VALUE : deltaX * (stepX > 0 ? x + 1 - from.x : from.x - x);
        double nextY = stepY == 0 ? Double.MAX_VALUE : deltaY * (stepY > 0 ? y + 1 - from.y : from.y - y);
        double nextZ = stepZ == 0 ? Double.MAX_VALUE : deltaZ * (stepZ > 0 ? z + 1 - from.z : from.z - z);
        int steps = Math.abs(endX - x) + Math.abs(endY - y) + Math.abs(endZ - z);
        for (int i = 0; i <= steps; i++) {
            BlockPos pos = new BlockPos(x, y, z);
            BlockHitResult hit = clipBlock(context, pos, from, to);
            if (hit != null) return hit;
            if (nextX <= nextY && nextX <= nextZ) {
                x += stepX;
                nextX += deltaX;
            } else if (nextY <= nextZ) {
                y += stepY;
                nextY += deltaY;
            } else {
                z += stepZ;
                nextZ += deltaZ;
            }
        }
        return BlockHitResult.miss(to, missFace, BlockPos.containing(to));
    }

    private BlockHitResult clipBlock(ClipContext context, BlockPos pos, Vec3 from, Vec3 to) {
        BlockState state = getBlockState(pos);
        VoxelShape shape = context.getBlockShape(state, this, pos);
        BlockHitResult blockHit = shape.isEmpty() ? null : shape.clip(from, to, pos);
        BlockHitResult fluidHit = context.canPick(state.getFluidState()) ? Shapes.block().clip(from, to, pos) : null;
        if (blockHit == null) return fluidHit;
        if (fluidHit == null) return blockHit;
        return fluidHit.getLocation().distanceToSqr(from) < blockHit.getLocation().distanceToSqr(from) ? fluidHit : blockHit;
    }
}
