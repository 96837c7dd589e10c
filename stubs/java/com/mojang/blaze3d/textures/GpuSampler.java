// Stand-in for Minecraft 26.2's GpuSampler, not its real code: written from SymeDor's calls so the
// mod's renderers can run outside the game.
package com.mojang.blaze3d.textures;

/** A sampler is its filter and whether coordinates clamp to the edge texel. */
public record GpuSampler(FilterMode filter, boolean clampToEdge) {
}
