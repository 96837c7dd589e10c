// Stand-in for Minecraft 26.2's SamplerCache, not its real code: written from SymeDor's calls so the
// mod's renderers can run outside the game.
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.textures.FilterMode;
import com.mojang.blaze3d.textures.GpuSampler;

import java.util.EnumMap;
import java.util.Map;

/** Hands out one shared sampler per filter mode. */
public final class SamplerCache {
    private final Map<FilterMode, GpuSampler> clampToEdge = new EnumMap<>(FilterMode.class);

    SamplerCache() {
    }

    public GpuSampler getClampToEdge(FilterMode filter) {
        return this.clampToEdge.computeIfAbsent(filter, mode -> new GpuSampler(mode, true));
    }
}
