// Stand-in for Minecraft 26.2's RenderPipelines, not its real code: written from SymeDor's calls so the
// mod's renderers can run outside the game.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.PrimitiveTopology;
import com.mojang.blaze3d.pipeline.BindGroupLayout;
import com.mojang.blaze3d.pipeline.BlendFunction;
import com.mojang.blaze3d.pipeline.ColorTargetState;
import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.shaders.UniformType;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.Identifier;

/** Registry of pipelines by location; a second pipeline at a taken location is an error. */
public final class RenderPipelines {
    private static final List<RenderPipeline> REGISTERED = new ArrayList<>();

    /** Every pipeline starts from the Globals block that bindDefaultUniforms supplies. */
    public static final RenderPipeline.Snippet GLOBALS_SNIPPET = new RenderPipeline.Snippet(List.of(
            BindGroupLayout.builder().withUniform("Globals", UniformType.UNIFORM_BUFFER).build()));

    public static final RenderPipeline LINES_TRANSLUCENT = register(RenderPipeline.builder(GLOBALS_SNIPPET)
            .withBindGroupLayout(BindGroupLayouts.MATRICES_PROJECTION)
            .withLocation(Identifier.fromNamespaceAndPath("minecraft", "pipeline/lines_translucent"))
            .withVertexShader("core/rendertype_lines")
            .withFragmentShader("core/rendertype_lines")
            .withColorTargetState(new ColorTargetState(BlendFunction.TRANSLUCENT))
            .withVertexBinding(0, DefaultVertexFormat.POSITION_COLOR_NORMAL_LINE_WIDTH)
            .withPrimitiveTopology(PrimitiveTopology.LINES)
            .build());

    private RenderPipelines() {
    }

    public static RenderPipeline register(RenderPipeline pipeline) {
        for (RenderPipeline existing : REGISTERED) {
            if (existing.getLocation().equals(pipeline.getLocation())) {
                throw new IllegalStateException("Pipeline location registered twice: " + pipeline.getLocation());
            }
        }
        REGISTERED.add(pipeline);
        return pipeline;
    }
}
