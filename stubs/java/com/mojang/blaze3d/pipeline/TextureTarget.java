// Stand-in for Minecraft 26.2's TextureTarget, not its real code: written from SymeDor's calls so the
// mod's renderers can run outside the game.
package com.mojang.blaze3d.pipeline;

import com.mojang.blaze3d.GpuFormat;

public class TextureTarget extends RenderTarget {
    public TextureTarget(String label, int width, int height, boolean useDepth, GpuFormat colorFormat) {
        super(label, useDepth, colorFormat);
        createBuffers(width, height);
    }
}
