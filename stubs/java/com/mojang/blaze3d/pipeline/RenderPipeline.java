// Stand-in for Minecraft 26.2's RenderPipeline, not its real code: written from SymeDor's calls so the
// mod's renderers can run outside the game.
package com.mojang.blaze3d.pipeline;

import com.mojang.blaze3d.PrimitiveTopology;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.Identifier;

/** Everything a draw needs to know besides its inputs; build() refuses a pipeline with no location or shaders. */
public final class RenderPipeline {
    private final Identifier location;
    private final List<BindGroupLayout> bindGroupLayouts;
    private final VertexFormat vertexFormat;

    private RenderPipeline(Builder builder) {
        this.location = builder.location;
        this.bindGroupLayouts = List.copyOf(builder.bindGroupLayouts);
        this.vertexFormat = builder.vertexFormat;
    }

    public static Builder builder(Snippet... snippets) {
        Builder builder = new Builder();
        for (Snippet snippet : snippets) {
            builder.bindGroupLayouts.addAll(snippet.bindGroupLayouts());
        }
        return builder;
    }

    public Identifier getLocation() {
        return this.location;
    }

    public List<BindGroupLayout> getBindGroupLayouts() {
        return this.bindGroupLayouts;
    }

    public VertexFormat getVertexFormat() {
        return this.vertexFormat;
    }

    /** True when one of the pipeline's layouts declares the sampler. */
    public boolean hasSampler(String name) {
        return this.bindGroupLayouts.stream().anyMatch(layout -> layout.samplers().contains(name));
    }

    /** True when one of the pipeline's layouts declares the uniform. */
    public boolean hasUniform(String name) {
        return this.bindGroupLayouts.stream().anyMatch(layout -> layout.uniforms().containsKey(name));
    }

    @Override
    public String toString() {
        return String.valueOf(this.location);
    }

    /** Shared layouts that several pipelines start from. */
    public record Snippet(List<BindGroupLayout> bindGroupLayouts) {
    }

    public static final class Builder {
        private Identifier location;
        private Identifier vertexShader;
        private Identifier fragmentShader;
        private final List<BindGroupLayout> bindGroupLayouts = new ArrayList<>();
        private VertexFormat vertexFormat;

        private Builder() {
        }

        public Builder withLocation(Identifier location) {
            this.location = location;
            return this;
        }

        /** A bare path names a vanilla shader. */
        public Builder withVertexShader(String path) {
            return withVertexShader(Identifier.fromNamespaceAndPath("minecraft", path));
        }

        public Builder withVertexShader(Identifier shader) {
            this.vertexShader = shader;
            return this;
        }

        public Builder withFragmentShader(String path) {
            return withFragmentShader(Identifier.fromNamespaceAndPath("minecraft", path));
        }

        public Builder withFragmentShader(Identifier shader) {
            this.fragmentShader = shader;
            return this;
        }

        public Builder withBindGroupLayout(BindGroupLayout layout) {
            this.bindGroupLayouts.add(layout);
            return this;
        }

        public Builder withPrimitiveTopology(PrimitiveTopology topology) {
            return this;
        }

        public Builder withColorTargetState(ColorTargetState state) {
            return this;
        }

        /** Only binding slot 0 exists in the stand-in. */
        public Builder withVertexBinding(int slot, VertexFormat format) {
            if (slot != 0) {
                throw new IllegalArgumentException("Only vertex binding 0 is supported, got " + slot);
            }
            this.vertexFormat = format;
            return this;
        }

        public Builder withDepthStencilState(DepthStencilState state) {
            return this;
        }

        public Builder withCull(boolean cull) {
            return this;
        }

        public RenderPipeline build() {
            if (this.location == null || this.vertexShader == null || this.fragmentShader == null) {
                throw new IllegalStateException("Pipeline needs a location and both shaders: " + this.location);
            }
            return new RenderPipeline(this);
        }
    }
}
