/*
 * Adds a two-scale bloom over the finished frame, drawn on top of the main render target. `render`
 * fills one uniform ring buffer per pass, then runs fullscreen passes. It copies the scene,
 * extracts bright areas from the colored-light source at half size and blurs them, then copies and
 * blurs at quarter size. It composites both blur levels with the scene copy back into the main
 * target and finally rotates every ring buffer. Targets and buffers live in static fields that are
 * shared across frames, rebuilt when the main target's size changes, and released by `close`.
 */
package dev.symedor.client;

import com.mojang.blaze3d.GpuFormat;
import com.mojang.blaze3d.PrimitiveTopology;
import com.mojang.blaze3d.buffers.GpuBuffer;
import com.mojang.blaze3d.buffers.GpuBufferSlice;
import com.mojang.blaze3d.buffers.Std140Builder;
import com.mojang.blaze3d.pipeline.BindGroupLayout;
import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.pipeline.TextureTarget;
import com.mojang.blaze3d.shaders.UniformType;
import com.mojang.blaze3d.systems.CommandEncoder;
import com.mojang.blaze3d.systems.RenderPass;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.textures.FilterMode;
import com.mojang.blaze3d.textures.GpuSampler;
import com.mojang.blaze3d.textures.GpuTextureView;

import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MappableRingBuffer;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.resources.Identifier;

public final class SelectiveBloomRenderer {
    /**
     * The extract, copy and blur pipelines share one layout: a single input sampler plus the
     * `BloomData` uniform block.
     */
    private static final RenderPipeline EXTRACT = pipeline("bloom_extract", "bloom_extract", "DiffuseSampler");
    private static final RenderPipeline COPY = pipeline("bloom_copy", "bloom_copy", "DiffuseSampler");
    private static final RenderPipeline BLUR = pipeline("bloom_blur", "bloom_blur", "DiffuseSampler");
    /**
     * The composite pipeline reads three textures (scene, half-size bloom, quarter-size bloom) in
     * one pass.
     */
    private static final RenderPipeline COMPOSITE = RenderPipelines.register(RenderPipeline.builder(RenderPipelines.GLOBALS_SNIPPET)
            .withLocation(Identifier.fromNamespaceAndPath("symedor", "pipeline/bloom_composite"))
            .withVertexShader("core/screenquad")
            .withFragmentShader(Identifier.fromNamespaceAndPath("symedor", "post/bloom_composite"))
            .withBindGroupLayout(BindGroupLayout.builder().withSampler("SceneSampler").withSampler("BloomSampler")
                    .withSampler("WideBloomSampler")
                    .withUniform("BloomData", UniformType.UNIFORM_BUFFER).build())
            .withPrimitiveTopology(PrimitiveTopology.TRIANGLES).build());

    /**
     * Full-size copy of the main color texture, so the composite pass can sample the scene while
     * drawing into main.
     */
    private static TextureTarget sceneCopy;
    /**
     * Half-size ping-pong pair; after the vertical blur the result sits in `bloomA`.
     */
    private static TextureTarget bloomA;
    private static TextureTarget bloomB;
    /**
     * Quarter-size ping-pong pair; the final wide blur ends in `wideBloomA`.
     */
    private static TextureTarget wideBloomA;
    private static TextureTarget wideBloomB;
    /**
     * One 16-byte ring per pass, each holding a single vec4 of target width, target height and two
     * pass parameters.
     */
    private static MappableRingBuffer extractData;
    private static MappableRingBuffer blurHalfH;
    private static MappableRingBuffer blurHalfV;
    private static MappableRingBuffer blurWideH;
    private static MappableRingBuffer blurWideV;
    private static MappableRingBuffer compositeData;
    /**
     * Set to -1 whenever the resources are released, so the next size check can never match and
     * `ensureTargets` rebuilds everything.
     */
    private static int width = -1;
    private static int height = -1;

    private SelectiveBloomRenderer() {
    }

    private static RenderPipeline pipeline(String name, String shader, String sampler) {
        return RenderPipelines.register(RenderPipeline.builder(RenderPipelines.GLOBALS_SNIPPET)
                .withLocation(Identifier.fromNamespaceAndPath("symedor", "pipeline/" + name))
                .withVertexShader("core/screenquad")
                .withFragmentShader(Identifier.fromNamespaceAndPath("symedor", "post/" + shader))
                .withBindGroupLayout(BindGroupLayout.builder().withSampler(sampler)
                        .withUniform("BloomData", UniformType.UNIFORM_BUFFER).build())
                .withPrimitiveTopology(PrimitiveTopology.TRIANGLES).build());
    }

    /**
     * Does nothing when bloom is off, no level is loaded, the colored-light source is not ready,
     * or a shader pack is active.
     */
    public static void render() {
        Minecraft minecraft = Minecraft.getInstance();
        if (!RimLightConfig.BLOOM_ENABLED.get() || minecraft.level == null
                || !ColoredLightRenderer.isBloomSourceReady()
                || ShaderPackCompatibility.isShaderPackActive()) {
            return;
        }

        RenderTarget main = minecraft.gameRenderer.mainRenderTarget();
        // A zero-size main target would produce zero-size bloom textures, so the frame is skipped.
        if (main.width <= 0 || main.height <= 0) {
            return;
        }
        ensureTargets(main);
        float radius = RimLightConfig.BLOOM_RADIUS.get().floatValue();
        // Every uniform is written before any pass is recorded. The extract pass gets the
        // half-size dimensions and the threshold, with the fourth value unused (0).
        fill(extractData, bloomA.width, bloomA.height,
                RimLightConfig.BLOOM_THRESHOLD.get().floatValue(), 0.0f);
        // In the blur data, z is 1 for the horizontal passes and 0 for the vertical ones, and w
        // carries the configured radius.
        fill(blurHalfH, bloomA.width, bloomA.height, 1.0f, radius);
        fill(blurHalfV, bloomA.width, bloomA.height, 0.0f, radius);
        fill(blurWideH, wideBloomA.width, wideBloomA.height, 1.0f, radius);
        fill(blurWideV, wideBloomA.width, wideBloomA.height, 0.0f, radius);
        // The composite pass gets the full-size dimensions and the bloom strength.
        fill(compositeData, main.width, main.height,
                RimLightConfig.BLOOM_STRENGTH.get().floatValue(), 0.0f);

        CommandEncoder encoder = RenderSystem.getDevice().createCommandEncoder();
        encoder.copyTextureToTexture(main.getColorTexture(), sceneCopy.getColorTexture(), 0, 0, 0, 0, 0,
                main.width, main.height);
        // The extract pass reads the colored-light bloom source rather than the scene itself, so
        // only those lights bloom.
        pass(encoder, EXTRACT, bloomA.getColorTextureView(), ColoredLightRenderer.bloomSourceView(),
                extractData.currentBuffer(), "DiffuseSampler", FilterMode.LINEAR);
        // Horizontal blur runs A→B, then vertical blur runs B→A, leaving the half-size result in
        // `bloomA` for both the composite and the wide chain.
        pass(encoder, BLUR, bloomB.getColorTextureView(), bloomA.getColorTextureView(),
                blurHalfH.currentBuffer(), "DiffuseSampler", FilterMode.LINEAR);
        pass(encoder, BLUR, bloomA.getColorTextureView(), bloomB.getColorTextureView(),
                blurHalfV.currentBuffer(), "DiffuseSampler", FilterMode.LINEAR);
        // Downsamples the blurred half-size image into the quarter-size target, so the wide blur
        // spreads further for the same radius.
        pass(encoder, COPY, wideBloomA.getColorTextureView(), bloomA.getColorTextureView(),
                blurWideH.currentBuffer(), "DiffuseSampler", FilterMode.LINEAR);
        pass(encoder, BLUR, wideBloomB.getColorTextureView(), wideBloomA.getColorTextureView(),
                blurWideH.currentBuffer(), "DiffuseSampler", FilterMode.LINEAR);
        pass(encoder, BLUR, wideBloomA.getColorTextureView(), wideBloomB.getColorTextureView(),
                blurWideV.currentBuffer(), "DiffuseSampler", FilterMode.LINEAR);

        // Draws straight into the main target; its previous contents were saved in `sceneCopy`
        // before any pass ran.
        try (RenderPass pass = encoder.createRenderPass(() -> "SymeDor bloom composite",
                main.getColorTextureView(), Optional.empty())) {
            pass.setPipeline(COMPOSITE);
            RenderSystem.bindDefaultUniforms(pass);
            pass.setUniform("BloomData", compositeData.currentBuffer());
            // The scene is sampled with nearest filtering because it is read at its own
            // resolution. The bloom textures use linear filtering to upscale smoothly.
            pass.bindTexture("SceneSampler", sceneCopy.getColorTextureView(), sampler(FilterMode.NEAREST));
            pass.bindTexture("BloomSampler", bloomA.getColorTextureView(), sampler(FilterMode.LINEAR));
            pass.bindTexture("WideBloomSampler", wideBloomA.getColorTextureView(), sampler(FilterMode.LINEAR));
            // Draws three vertices, a single fullscreen triangle using the `core/screenquad`
            // vertex shader.
            pass.draw(3, 1, 0, 0);
        }
        // Rotation happens after all passes are recorded, so the next frame writes its uniforms
        // into different buffers from the ones just used.
        rotateAll();
    }

    /**
     * Records one fullscreen draw from `input` into `output` with the given uniform buffer; the
     * pass closes when the try block exits.
     */
    private static void pass(CommandEncoder encoder, RenderPipeline pipeline, GpuTextureView output,
                             GpuTextureView input, GpuBuffer data, String samplerName, FilterMode filter) {
        try (RenderPass pass = encoder.createRenderPass(() -> "SymeDor bloom pass",
                output, Optional.empty())) {
            pass.setPipeline(pipeline);
            RenderSystem.bindDefaultUniforms(pass);
            pass.setUniform("BloomData", data);
            pass.bindTexture(samplerName, input, sampler(filter));
            pass.draw(3, 1, 0, 0);
        }
    }

    /**
     * Clamp-to-edge makes blur taps past the border reuse edge texels instead of wrapping to the
     * opposite side.
     */
    private static GpuSampler sampler(FilterMode mode) {
        return RenderSystem.getSamplerCache().getClampToEdge(mode);
    }

    /**
     * Writes one std140 vec4 into the ring's current buffer, matching the 16-byte size allocated
     * in `ring`.
     */
    private static void fill(MappableRingBuffer ring, float x, float y, float z, float w) {
        try (GpuBufferSlice.MappedView mapped = ring.currentBuffer().map(false, true)) {
            Std140Builder.intoBuffer(mapped.data()).putVec4(x, y, z, w);
        }
    }

    private static void ensureTargets(RenderTarget main) {
        // Reuses existing resources when they exist and the main target has the same size as
        // before.
        if (sceneCopy != null && width == main.width && height == main.height) {
            return;
        }
        // Releases the old targets and buffers before allocating replacements.
        close();
        width = main.width;
        height = main.height;
        // Halves are floored and kept at least 1. For example, 1920×1080 gives 960×540, and a 1×1
        // target gives 1×1 instead of 0×0.
        int hw = Math.max(1, width / 2);
        int hh = Math.max(1, height / 2);
        // Quarter size: 1920×1080 gives 480×270.
        int qw = Math.max(1, width / 4);
        int qh = Math.max(1, height / 4);
        // All bloom targets use the main target's color format, so the copy and composite see
        // matching formats.
        GpuFormat format = main.getColorTexture().getFormat();
        sceneCopy = new TextureTarget("SymeDor bloom scene", width, height, false, format);
        bloomA = new TextureTarget("SymeDor bloom A", hw, hh, false, format);
        bloomB = new TextureTarget("SymeDor bloom B", hw, hh, false, format);
        wideBloomA = new TextureTarget("SymeDor wide bloom A", qw, qh, false, format);
        wideBloomB = new TextureTarget("SymeDor wide bloom B", qw, qh, false, format);
        extractData = ring("extract");
        blurHalfH = ring("blur half H");
        blurHalfV = ring("blur half V");
        blurWideH = ring("blur wide H");
        blurWideV = ring("blur wide V");
        compositeData = ring("composite");
    }

    /**
     * Each ring is writable from the CPU by mapping, and its 16 bytes hold one vec4.
     */
    private static MappableRingBuffer ring(String name) {
        return new MappableRingBuffer(() -> "SymeDor bloom " + name + " UBO", GpuBuffer.USAGE_UNIFORM | GpuBuffer.USAGE_MAP_WRITE, 16);
    }

    private static void rotateAll() {
        extractData.rotate();
        blurHalfH.rotate();
        blurHalfV.rotate();
        blurWideH.rotate();
        blurWideV.rotate();
        compositeData.rotate();
    }

    /**
     * Null checks make this safe to call before any frame has rendered or twice in a row.
     */
    public static void close() {
        destroy(sceneCopy);
        destroy(bloomA);
        destroy(bloomB);
        destroy(wideBloomA);
        destroy(wideBloomB);
        close(extractData);
        close(blurHalfH);
        close(blurHalfV);
        close(blurWideH);
        close(blurWideV);
        close(compositeData);
        sceneCopy = null;
        bloomA = null;
        bloomB = null;
        wideBloomA = null;
        wideBloomB = null;
        extractData = null;
        blurHalfH = null;
        blurHalfV = null;
        blurWideH = null;
        blurWideV = null;
        compositeData = null;
        width = -1;
        height = -1;
    }

    private static void destroy(TextureTarget target) {
        if (target != null) {
            target.destroyBuffers();
        }
    }

    private static void close(MappableRingBuffer ring) {
        if (ring != null) {
            ring.close();
        }
    }
}
