// Stand-in for Minecraft 26.2's RenderPass, not its real code: written from SymeDor's calls so the
// mod's renderers can run outside the game.
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.buffers.GpuBuffer;
import com.mojang.blaze3d.pipeline.BindGroupLayout;
import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.textures.GpuSampler;
import com.mojang.blaze3d.textures.GpuTextureView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One recorded pass: its target, pipeline, bound samplers, uniform blocks (copied as floats when
 * bound) and draws. Each call is checked against the pipeline's layouts, as a device would.
 */
public final class RenderPass implements AutoCloseable {
    private final GpuDevice device;
    private final String label;
    private final GpuTextureView target;
    private RenderPipeline pipeline;
    private boolean defaultUniformsBound;
    private final Map<String, BoundTexture> samplers = new LinkedHashMap<>();
    private final Map<String, float[]> uniforms = new LinkedHashMap<>();
    private final List<Draw> draws = new ArrayList<>();
    private boolean closed;

    RenderPass(GpuDevice device, String label, GpuTextureView target) {
        this.device = device;
        this.label = label;
        this.target = target;
    }

    public void setPipeline(RenderPipeline pipeline) {
        checkOpen();
        this.pipeline = pipeline;
    }

    void bindDefaultUniforms() {
        checkOpen();
        this.defaultUniformsBound = true;
    }

    /** Copies the buffer's bytes as floats now, so later rewrites of the buffer do not show here. */
    public void setUniform(String name, GpuBuffer buffer) {
        checkPipeline();
        if (!this.pipeline.hasUniform(name)) {
            throw new IllegalArgumentException("Pipeline " + this.pipeline + " has no uniform " + name);
        }
        if (buffer.isClosed() || (buffer.usage() & GpuBuffer.USAGE_UNIFORM) == 0) {
            throw new IllegalArgumentException("Buffer " + buffer + " is closed or not a uniform buffer");
        }
        this.uniforms.put(name, buffer.contentsAsFloats());
    }

    public void bindTexture(String name, GpuTextureView texture, GpuSampler sampler) {
        checkPipeline();
        if (!this.pipeline.hasSampler(name)) {
            throw new IllegalArgumentException("Pipeline " + this.pipeline + " has no sampler " + name);
        }
        if (texture == null || texture.isClosed()) {
            throw new IllegalArgumentException("Sampler " + name + " of " + this.label + " is given no open texture");
        }
        if (texture.texture() == this.target.texture()) {
            throw new IllegalArgumentException("Sampler " + name + " reads the texture " + this.label + " draws into");
        }
        this.samplers.put(name, new BoundTexture(texture.texture().getLabel(), sampler));
    }

    /** Needs every sampler and uniform the pipeline declares to be bound. */
    public void draw(int vertexCount, int instanceCount, int firstVertex, int firstInstance) {
        checkPipeline();
        for (BindGroupLayout layout : this.pipeline.getBindGroupLayouts()) {
            for (String sampler : layout.samplers()) {
                if (!this.samplers.containsKey(sampler)) {
                    throw new IllegalStateException("Draw in " + this.label + " without sampler " + sampler);
                }
            }
            for (String uniform : layout.uniforms().keySet()) {
                boolean byDefault = this.defaultUniformsBound && RenderSystem.DEFAULT_UNIFORMS.contains(uniform);
                if (!byDefault && !this.uniforms.containsKey(uniform)) {
                    throw new IllegalStateException("Draw in " + this.label + " without uniform " + uniform);
                }
            }
        }
        // Nothing is drawn into the target texture here, unlike the game's render pass. The call
        // is only appended to the list that draws() returns.
        this.draws.add(new Draw(vertexCount, instanceCount, firstVertex, firstInstance));
    }

    @Override
    public void close() {
        this.closed = true;
        if (this.device.openPass == this) {
            this.device.openPass = null;
        }
    }

    private void checkOpen() {
        if (this.closed) {
            throw new IllegalStateException("Render pass " + this.label + " is closed");
        }
    }

    private void checkPipeline() {
        checkOpen();
        if (this.pipeline == null) {
            throw new IllegalStateException("Render pass " + this.label + " has no pipeline");
        }
    }

    public String label() {
        return this.label;
    }

    /** The label of the texture drawn into. */
    public String target() {
        return this.target.texture().getLabel();
    }

    /** The pipeline's location as text, or null when none was set. */
    public String pipelineLocation() {
        return this.pipeline == null ? null : String.valueOf(this.pipeline.getLocation());
    }

    public Map<String, BoundTexture> samplers() {
        return this.samplers;
    }

    /** Uniform block name to its contents read as little-endian floats. */
    public Map<String, float[]> uniforms() {
        return this.uniforms;
    }

    public List<Draw> draws() {
        return this.draws;
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder("pass \"").append(this.label).append("\" -> ").append(target())
                .append(" pipeline=").append(pipelineLocation());
        this.samplers.forEach((name, bound) -> text.append("\n  sampler ").append(name).append(" = ").append(bound));
        this.uniforms.forEach((name, values) -> text.append("\n  uniform ").append(name).append(" = ")
                .append(Arrays.toString(values)));
        this.draws.forEach(draw -> text.append("\n  ").append(draw));
        return text.toString();
    }

    public record BoundTexture(String texture, GpuSampler sampler) {
        @Override
        public String toString() {
            return this.texture + " (" + this.sampler.filter() + (this.sampler.clampToEdge() ? ", clamp" : "") + ")";
        }
    }

    public record Draw(int vertexCount, int instanceCount, int firstVertex, int firstInstance) {
        @Override
        public String toString() {
            return "draw " + this.vertexCount + " vertices x" + this.instanceCount;
        }
    }
}
