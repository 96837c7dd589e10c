// Stand-in for Minecraft 26.2's ClipContext, not the game's code: written from SymeDor's calls.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

/** A ray from one point to another, with which block shapes and fluids stop it. */
public class ClipContext {
    private final Vec3 from;
    private final Vec3 to;
    private final Block block;
    private final Fluid fluid;

    public ClipContext(Vec3 from, Vec3 to, Block block, Fluid fluid, Entity entity) {
        this.from = from;
        this.to = to;
        this.block = block;
        this.fluid = fluid;
    }

    public Vec3 getFrom() {
        return from;
    }

    public Vec3 getTo() {
        return to;
    }

    public VoxelShape getBlockShape(BlockState state, BlockGetter level, BlockPos pos) {
        return switch (block) {
            case COLLIDER -> state.getCollisionShape(level, pos);
            case OUTLINE -> state.getShape(level, pos);
            case VISUAL -> state.getVisualShape(level, pos);
        };
    }

    public boolean canPick(FluidState state) {
        return fluid != Fluid.NONE && !state.isEmpty();
    }

    /** Which block shape stops the ray. */
    public enum Block {
        COLLIDER,
        OUTLINE,
        VISUAL
    }

    /** Whether fluids stop the ray (every fluid here is a source). */
    public enum Fluid {
        NONE
    }
}
