// Stand-in for Minecraft 26.2's Projectile, not the game's code: written from SymeDor's calls.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/** A flying entity such as an arrow; give it motion with setDeltaMovement. */
public class Projectile extends Entity {
    public Projectile(EntityType type, Level level) {
        super(type, level);
    }
}
