// Stand-in for Minecraft 26.2's RenderSetup, not its real code: written from SymeDor's calls so the
// mod's renderers can run outside the game.
package net.minecraft.client.renderer.rendertype;

import com.mojang.blaze3d.pipeline.RenderPipeline;

/** How a render type draws: its pipeline. */
public final class RenderSetup {
    private final RenderPipeline pipeline;

    private RenderSetup(RenderPipeline pipeline) {
        this.pipeline = pipeline;
    }

    public static Builder builder(RenderPipeline pipeline) {
        return new Builder(pipeline);
    }

    public RenderPipeline pipeline() {
        return this.pipeline;
    }

    public static final class Builder {
        private final RenderPipeline pipeline;

        private Builder(RenderPipeline pipeline) {
            this.pipeline = pipeline;
        }

        public RenderSetup createRenderSetup() {
            return new RenderSetup(this.pipeline);
        }
    }
}
