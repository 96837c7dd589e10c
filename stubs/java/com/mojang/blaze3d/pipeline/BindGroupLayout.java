// Stand-in for Minecraft 26.2's BindGroupLayout, not its real code: written from SymeDor's calls so the
// mod's renderers can run outside the game.
package com.mojang.blaze3d.pipeline;

import com.mojang.blaze3d.shaders.UniformType;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The sampler and uniform names a pipeline's shaders read. */
public record BindGroupLayout(List<String> samplers, Map<String, UniformType> uniforms) {
    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        private final List<String> samplers = new ArrayList<>();
        private final Map<String, UniformType> uniforms = new LinkedHashMap<>();

        private Builder() {
        }

        public Builder withSampler(String name) {
            this.samplers.add(name);
            return this;
        }

        public Builder withUniform(String name, UniformType type) {
            this.uniforms.put(name, type);
            return this;
        }

        public BindGroupLayout build() {
            return new BindGroupLayout(List.copyOf(this.samplers), Map.copyOf(this.uniforms));
        }
    }
}
