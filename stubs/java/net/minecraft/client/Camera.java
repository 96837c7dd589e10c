// Stand-in for Minecraft 26.2's Camera, not its real code: written from SymeDor's calls so the
// mod's renderers can run outside the game.
package net.minecraft.client;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;

/** Sits at an entity's eyes, turned as the entity looks; uninitialized until the first setup. */
public class Camera {
    private boolean initialized;
    private Entity entity;
    private Vec3 position = new Vec3(0.0D, 0.0D, 0.0D);
    private float yRot;
    private float xRot;
    private final Quaternionf rotation = new Quaternionf();

    public void setup(Entity entity, float partialTick) {
        this.entity = entity;
        this.position = entity.getEyePosition();
        this.yRot = entity.getYRot();
        this.xRot = entity.getXRot();
        // Camera space looks down -Z. Yaw 0 faces +Z and pitch grows downward, so yaw turns by
        // 180 - yRot degrees about Y and pitch by -xRot about X.
        this.rotation.rotationYXZ((float) Math.toRadians(180.0F - this.yRot), (float) Math.toRadians(-this.xRot), 0.0F);
        this.initialized = true;
    }

    public boolean isInitialized() {
        return this.initialized;
    }

    public Entity entity() {
        return this.entity;
    }

    public Vec3 position() {
        return this.position;
    }

    /** Turns camera-space vectors into world space. */
    public Quaternionf rotation() {
        return this.rotation;
    }
}
