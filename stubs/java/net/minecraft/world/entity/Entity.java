// Stand-in for Minecraft 26.2's Entity, not the game's code: written from SymeDor's calls.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Something in the world with a position (feet centre), motion and a box sized by its type.
 * Build with new Entity(type, level), place with setPos, then level.addEntity(entity).
 */
public class Entity {
    private static long nextId;

    private final EntityType type;
    private final Level level;
    private final UUID uuid;
    private Vec3 position = Vec3.ZERO;
    private Vec3 deltaMovement = Vec3.ZERO;
    private int remainingFireTicks;
    private boolean removed;
    private boolean glowing;
    private int teamColor = 0xFFFFFF;
    private float yRot;
    private float xRot;

    public Entity(EntityType type, Level level) {
        this.type = type;
        this.level = level;
        // Sequential ids keep runs repeatable.
        synchronized (Entity.class) {
            this.uuid = new UUID(0x5EED_0000_0000_0000L, ++nextId);
        }
    }

    public EntityType getType() {
        return type;
    }

    public UUID getUUID() {
        return uuid;
    }

    public void setPos(double x, double y, double z) {
        this.position = new Vec3(x, y, z);
    }

    public Vec3 position() {
        return position;
    }

    public double getX() {
        return position.x;
    }

    public double getY() {
        return position.y;
    }

    public double getZ() {
        return position.z;
    }

    public BlockPos blockPosition() {
        return BlockPos.containing(position);
    }

    /** Yaw in degrees: 0 faces +Z (south), 90 faces -X. */
    public float getYRot() {
        return yRot;
    }

    /** Pitch in degrees: positive looks down. */
    public float getXRot() {
        return xRot;
    }

    public void setRot(float yRot, float xRot) {
        this.yRot = yRot;
        this.xRot = xRot;
    }

    public Vec3 getEyePosition() {
        return position.add(0.0, type.eyeHeight(), 0.0);
    }

    public float getBbHeight() {
        return type.height();
    }

    public AABB getBoundingBox() {
        double half = type.width() / 2.0;
        return new AABB(position.x - half, position.y, position.z - half,
                position.x + half, position.y + type.height(), position.z + half);
    }

    public Vec3 getDeltaMovement() {
        return deltaMovement;
    }

    /** Motion in blocks per tick, applied by tick(). */
    public void setDeltaMovement(Vec3 motion) {
        this.deltaMovement = motion;
    }

    public void setRemainingFireTicks(int ticks) {
        this.remainingFireTicks = ticks;
    }

    public boolean isOnFire() {
        return remainingFireTicks > 0;
    }

    public boolean isRemoved() {
        return removed;
    }

    /** True when the eyes are in a water block. */
    public boolean isUnderWater() {
        return level.getFluidState(BlockPos.containing(getEyePosition())) == FluidState.WATER;
    }

    public boolean isCurrentlyGlowing() {
        return glowing;
    }

    /** Marks the entity removed; the level drops it on its next tick. */
    public void discard() {
        this.removed = true;
    }

    public void setGlowingTag(boolean value) {
        this.glowing = value;
    }

    public void setTeamColor(int rgb) {
        this.teamColor = rgb;
    }

    /** The outline colour, 0xRRGGBB (white unless a team colour was set). */
    public int getTeamColor() {
        return teamColor;
    }

    /** One game tick: moves by the motion and burns down the fire timer. */
    public void tick() {
        position = position.add(deltaMovement);
        if (remainingFireTicks > 0) remainingFireTicks--;
    }
}
