// Stand-in for Minecraft 26.2's EnvironmentAttribute, not the game's code: written from SymeDor's calls.
package net.minecraft.world.attribute;

import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/** A named value of the environment, read from the level (biome, dimension) at a position. */
public final class EnvironmentAttribute<T> {
    private final String name;
    private final T defaultValue;
    private final Sampler<T> sampler;

    public EnvironmentAttribute(String name, T defaultValue, Sampler<T> sampler) {
        this.name = name;
        this.defaultValue = defaultValue;
        this.sampler = sampler;
    }

    public T defaultValue() {
        return defaultValue;
    }

    public T sample(Level level, Vec3 position) {
        return sampler.sample(level, position);
    }

    @Override
    public String toString() {
        return name;
    }

    @FunctionalInterface
    public interface Sampler<T> {
        T sample(Level level, Vec3 position);
    }
}
