/*
 * Immutable snapshot of place, biome, weather and time of day, passed unchanged to each provider
 * in the atmosphere chain.
 */
package dev.symedor.api;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.world.level.biome.Biome;

public record AtmosphereContext(
    ClientLevel level,
    BlockPos position,
    Holder<Biome> biome,
    float temperature,
    float downfall,
    float rain,
    float thunder,
    float daylight,
    float twilight
) {
}
