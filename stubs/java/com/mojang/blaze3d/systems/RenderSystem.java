// Stand-in for Minecraft 26.2's RenderSystem, not its real code: written from SymeDor's calls so the
// mod's renderers can run outside the game.
package com.mojang.blaze3d.systems;

import java.util.Set;

/** Static access to the one stand-in device and its sampler cache. */
public final class RenderSystem {
    /** The uniform blocks bindDefaultUniforms supplies to a pass. */
    public static final Set<String> DEFAULT_UNIFORMS = Set.of("Globals", "Projection");

    private static final GpuDevice DEVICE = new GpuDevice();
    private static final SamplerCache SAMPLER_CACHE = new SamplerCache();

    private RenderSystem() {
    }

    public static GpuDevice getDevice() {
        return DEVICE;
    }

    public static SamplerCache getSamplerCache() {
        return SAMPLER_CACHE;
    }

    public static void bindDefaultUniforms(RenderPass pass) {
        pass.bindDefaultUniforms();
    }
}
