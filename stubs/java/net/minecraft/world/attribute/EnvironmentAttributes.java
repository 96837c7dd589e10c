// Stand-in for Minecraft 26.2's EnvironmentAttributes, not the game's code: written from SymeDor's calls.
package net.minecraft.world.attribute;

import net.minecraft.core.BlockPos;

/** The attributes the mod reads: fog and sky colour from the biome, evaporation from the dimension. */
public final class EnvironmentAttributes {
    public static final EnvironmentAttribute<Integer> FOG_COLOR = new EnvironmentAttribute<>("fog_color", 0xC0D8FF,
            (level, position) -> level.getBiome(BlockPos.containing(position)).value().getFogColor());
    public static final EnvironmentAttribute<Integer> SKY_COLOR = new EnvironmentAttribute<>("sky_color", 0x78A7FF,
            (level, position) -> level.getBiome(BlockPos.containing(position)).value().getSkyColor());
    public static final EnvironmentAttribute<Boolean> WATER_EVAPORATES = new EnvironmentAttribute<>("water_evaporates", false,
            (level, position) -> level.dimensionType().waterEvaporates());

    private EnvironmentAttributes() {
    }
}
