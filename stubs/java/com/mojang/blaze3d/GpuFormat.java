// Stand-in for Minecraft 26.2's GpuFormat, not its real code: written from SymeDor's calls so the
// mod's renderers can run outside the game.
package com.mojang.blaze3d;

/** Texel formats of the stand-in device: one colour and one depth format. */
public enum GpuFormat {
    RGBA8,
    DEPTH32
}
