// Stand-in for Minecraft 26.2's BindGroupLayouts, not its real code: written from SymeDor's calls so the
// mod's renderers can run outside the game.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.pipeline.BindGroupLayout;
import com.mojang.blaze3d.shaders.UniformType;

public final class BindGroupLayouts {
    /** The projection block bindDefaultUniforms supplies to world-space pipelines. */
    public static final BindGroupLayout MATRICES_PROJECTION = BindGroupLayout.builder()
            .withUniform("Projection", UniformType.UNIFORM_BUFFER)
            .build();

    private BindGroupLayouts() {
    }
}
