// Stand-in for Minecraft 26.2's EnvironmentAttributeProbe, not the game's code: written from SymeDor's calls.
package net.minecraft.world.attribute;

import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/** Reads attributes at the level and position of its last tick; before any tick, defaults. */
public class EnvironmentAttributeProbe {
    private Level level;
    private Vec3 position;

    public void tick(Level level, Vec3 position) {
        this.level = level;
        this.position = position;
    }

    /** The partial tick is accepted for the call's shape; values do not blend between ticks. */
    public <T> T getValue(EnvironmentAttribute<T> attribute, float partialTick) {
        return level == null ? attribute.defaultValue() : attribute.sample(level, position);
    }
}
