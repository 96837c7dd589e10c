/*
 * Decides whether nothing blocks the camera's view of an entity by casting rays to seven points of
 * its bounding box. Results are cached per entity in a WeakHashMap, so entries disappear once the
 * entity is no longer referenced; clear drops them all.
 */
package dev.symedor.client;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Samples the entity bounding box from the camera position. A short-lived
 * cache avoids launching several ray casts for the same entity on every frame
 * while still reacting quickly to position changes.
 */
public final class OutlineVisibility {
    private static final Map<Entity, CachedVisibility> CACHE = new WeakHashMap<>();

    private OutlineVisibility() {
    }

    /**
     * Returns false before a level or camera exists, and true for the camera's own entity. A
     * cached result is reused only for the same level, when it is 0 to 2 ticks old, and when
     * camera and entity have each moved less than 0.05 blocks (0.0025 is 0.05 squared). Game time
     * running backwards fails the age test.
     */
    public static boolean isFullyVisible(Entity entity) {
        Minecraft minecraft = Minecraft.getInstance();
        Camera camera = minecraft.gameRenderer.mainCamera();
        if (minecraft.level == null || !camera.isInitialized()) return false;
        if (camera.entity() == entity) return true;

        Vec3 cameraPosition = camera.position();
        Vec3 entityPosition = entity.position();
        long tick = minecraft.level.getGameTime();
        CachedVisibility cached = CACHE.get(entity);
        if (cached != null
                && cached.level == minecraft.level
                && tick - cached.tick >= 0L
                && tick - cached.tick <= 2L
                && cached.cameraPosition.distanceToSqr(cameraPosition) < 0.0025
                && cached.entityPosition.distanceToSqr(entityPosition) < 0.0025) {
            return cached.visible;
        }

        boolean visible = testBox(minecraft.level, entity, cameraPosition, entity.getBoundingBox());
        CACHE.put(entity, new CachedVisibility(minecraft.level, tick, cameraPosition, entityPosition, visible));
        return visible;
    }

    public static void clear() {
        CACHE.clear();
    }

    private static boolean testBox(Level level, Entity entity, Vec3 camera, AABB box) {
        double centerX = (box.minX + box.maxX) * 0.5;
        double centerY = (box.minY + box.maxY) * 0.5;
        double centerZ = (box.minZ + box.maxZ) * 0.5;
        // Sample points sit 20% of the box size inside each face, capped at 0.12. A box 0.6 wide
        // gets 0.12, and one 0.3 wide gets 0.06.
        double insetX = Math.min(0.12, box.getXsize() * 0.2);
        double insetY = Math.min(0.12, box.getYsize() * 0.2);
        double insetZ = Math.min(0.12, box.getZsize() * 0.2);
        Vec3[] samples = {
                new Vec3(centerX, centerY, centerZ),
                new Vec3(box.minX + insetX, centerY, centerZ),
                new Vec3(box.maxX - insetX, centerY, centerZ),
                new Vec3(centerX, box.minY + insetY, centerZ),
                new Vec3(centerX, box.maxY - insetY, centerZ),
                new Vec3(centerX, centerY, box.minZ + insetZ),
                new Vec3(centerX, centerY, box.maxZ - insetZ)
        };

        // Every sample must be clear; the first blocked ray returns false without casting the
        // rest.
        for (Vec3 sample : samples) {
            if (!hasClearRay(level, entity, camera, sample)) return false;
        }
        return true;
    }

    private static boolean hasClearRay(Level level, Entity entity, Vec3 camera, Vec3 target) {
        // A target within 0.25 blocks of the camera counts as visible without a ray cast.
        if (camera.distanceToSqr(target) < 0.0625) return true;
        HitResult hit = level.clip(new ClipContext(
                camera,
                target,
                ClipContext.Block.VISUAL,
                ClipContext.Fluid.NONE,
                entity));
        // Uses visual block shapes, ignores fluids and passes the entity as context. A hit within
        // 0.05 blocks of the target still counts as clear.
        return hit.getType() == HitResult.Type.MISS || hit.getLocation().distanceToSqr(target) < 0.0025;
    }

    private record CachedVisibility(Level level, long tick, Vec3 cameraPosition,
                                    Vec3 entityPosition, boolean visible) {
    }
}
