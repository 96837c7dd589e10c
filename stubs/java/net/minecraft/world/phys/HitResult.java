// Stand-in for Minecraft 26.2's HitResult, not the game's code: written from SymeDor's calls.
package net.minecraft.world.phys;

/** The result of a ray cast: where it stopped and what it hit. */
public abstract class HitResult {
    protected final Vec3 location;

    protected HitResult(Vec3 location) {
        this.location = location;
    }

    public Vec3 getLocation() {
        return location;
    }

    public abstract Type getType();

    public enum Type {
        MISS,
        BLOCK
    }
}
