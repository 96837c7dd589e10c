/*
 * Draws a screen-space rim light over the main render target in up to three full-screen passes.
 * Each frame, captureTerrainDepth copies the depth buffer after terrain into terrainDepth,
 * resizing all targets to the main target if needed. captureEntityDepth then copies the depth
 * after entities into entityDepth. render draws a terrain pass and, when entity depth was
 * captured, an entity pass, then clears both ready flags. Those static flags enforce the call
 * order. renderFirstPerson runs on its own with a fixed far plane, and close frees every GPU
 * resource.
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

import java.util.Optional;

import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelTerrainRenderContext;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MappableRingBuffer;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.resources.Identifier;

public final class RimLightRenderer {
    /**
     * The near plane and the far plane passed to fillUniforms fill the second half of the second
     * uniform vec4.
     */
    private static final float NEAR_PLANE = 0.05F;
    private static final float FIRST_PERSON_FAR_PLANE = 100.0F;
    /**
     * Four std140 vec4s of four 4-byte floats: 4 × 16 = 64 bytes, matching the four putVec4 calls
     * in fillUniforms.
     */
    private static final int UBO_SIZE = 64;
    /**
     * The mode values go into the x component of the fourth vec4; they are the only thing, besides
     * the bound depth textures and far plane, that separates the three passes.
     */
    private static final int TERRAIN_MODE = 0;
    private static final int ENTITY_MODE = 1;
    private static final int FIRST_PERSON_MODE = 2;

    /**
     * The sampler and uniform names declared here must match the names bound in renderPass.
     */
    private static final RenderPipeline PIPELINE = RenderPipelines.register(
            RenderPipeline.builder(RenderPipelines.GLOBALS_SNIPPET)
                    .withLocation(Identifier.fromNamespaceAndPath("symedor", "pipeline/rim_light"))
                    .withVertexShader("core/screenquad")
                    .withFragmentShader(Identifier.fromNamespaceAndPath("symedor", "post/rim_light"))
                    .withBindGroupLayout(BindGroupLayout.builder()
                            .withSampler("DiffuseSampler")
                            .withSampler("DepthSampler")
                            .withSampler("MaskDepthSampler")
                            .withSampler("BaseDepthSampler")
                            .withUniform("RimData", UniformType.UNIFORM_BUFFER)
                            .build())
                    .withPrimitiveTopology(PrimitiveTopology.TRIANGLES)
                    .build());

    /**
     * Copy of the scene colour, so the shader can sample the scene while the pass writes into the
     * main colour texture.
     */
    private static TextureTarget sceneCopy;
    private static TextureTarget terrainDepth;
    private static TextureTarget entityDepth;
    private static MappableRingBuffer terrainUniforms;
    private static MappableRingBuffer entityUniforms;
    private static MappableRingBuffer firstPersonUniforms;
    /**
     * A value of -1 means no targets are allocated; otherwise these hold the size the targets were
     * created at, which later steps compare with the main target.
     */
    private static int width = -1;
    private static int height = -1;
    private static boolean terrainDepthReady;
    private static boolean entityDepthReady;

    private RimLightRenderer() {
    }

    /**
     * Both flags are cleared first, so a frame that returns early leaves render with nothing to
     * draw instead of reusing the previous frame's depth.
     */
    public static void captureTerrainDepth(LevelTerrainRenderContext context) {
        terrainDepthReady = false;
        entityDepthReady = false;
        Minecraft client = Minecraft.getInstance();
        if (!canRender(client)) return;

        RenderTarget mainTarget = client.gameRenderer.mainRenderTarget();
        if (!valid(mainTarget)) return;

        ensureTargets(mainTarget);
        terrainDepth.copyDepthFrom(mainTarget);
        terrainDepthReady = true;
    }

    public static void captureEntityDepth(LevelRenderContext context) {
        // Proceeds only after a terrain capture this frame, which guarantees the targets exist.
        if (!terrainDepthReady) return;

        Minecraft client = Minecraft.getInstance();
        if (!canRender(client)) return;

        RenderTarget mainTarget = client.gameRenderer.mainRenderTarget();
        // If the main target changed size since the terrain capture, the targets no longer match
        // it and the copy is skipped.
        if (!valid(mainTarget) || mainTarget.width != width || mainTarget.height != height) return;

        entityDepth.copyDepthFrom(mainTarget);
        entityDepthReady = true;
    }

    public static void render(LevelRenderContext context) {
        if (!terrainDepthReady) return;

        Minecraft client = Minecraft.getInstance();
        // Dropping the flags here keeps a half-captured frame from being drawn once rendering is
        // possible again.
        if (!canRender(client)) {
            terrainDepthReady = false;
            entityDepthReady = false;
            return;
        }

        RenderTarget mainTarget = client.gameRenderer.mainRenderTarget();
        if (!valid(mainTarget) || mainTarget.width != width || mainTarget.height != height) return;

        // The world passes use the camera's real far plane, while the first-person pass uses the
        // fixed FIRST_PERSON_FAR_PLANE.
        final float actualFarPlane = context.levelState().cameraRenderState.depthFar;

        fillUniforms(terrainUniforms, mainTarget, actualFarPlane, TERRAIN_MODE);
        renderPass(mainTarget, terrainUniforms, terrainDepth, terrainDepth, "terrain");
        // Advances the ring, so the next fill maps a different buffer from the one this pass was
        // given.
        terrainUniforms.rotate();

        if (entityDepthReady) {
            fillUniforms(entityUniforms, mainTarget, actualFarPlane, ENTITY_MODE);
            // The entity pass binds entity depth as the mask and terrain depth as the base; the
            // terrain pass binds terrain depth as both.
            renderPass(mainTarget, entityUniforms, entityDepth, terrainDepth, "entities");
            entityUniforms.rotate();
        }
        // Cleared so that the next frame has to capture depth again before render draws.
        terrainDepthReady = false;
        entityDepthReady = false;
    }

    /**
     * Does not check the ready flags; it binds terrainDepth with whatever it last received, after
     * ensureTargets guarantees it exists.
     */
    public static void renderFirstPerson() {
        Minecraft client = Minecraft.getInstance();
        if (!canRender(client)) return;

        RenderTarget mainTarget = client.gameRenderer.mainRenderTarget();
        if (!valid(mainTarget)) return;

        ensureTargets(mainTarget);
        fillUniforms(firstPersonUniforms, mainTarget, FIRST_PERSON_FAR_PLANE, FIRST_PERSON_MODE);
        renderPass(mainTarget, firstPersonUniforms, terrainDepth, terrainDepth, "first person hand and item");
        firstPersonUniforms.rotate();
    }

    private static void fillUniforms(MappableRingBuffer ring, RenderTarget mainTarget, float farPlane, int rimMode) {
        // The mapping is closed by try-with-resources, so the writes are finished before the pass
        // uses the buffer; the vec4 order is the layout the shader reads.
        try (GpuBufferSlice.MappedView mapped = ring.currentBuffer().map(false, true)) {
            Std140Builder.intoBuffer(mapped.data())
                    .putVec4(mainTarget.width, mainTarget.height,
                            RimLightConfig.THICKNESS.get().floatValue(),
                            RimLightConfig.STRENGTH.get().floatValue())
                    .putVec4(RimLightConfig.DEPTH_THRESHOLD.get().floatValue(),
                            RimLightConfig.MAX_DISTANCE.get().floatValue(),
                            NEAR_PLANE,
                            farPlane)
                    .putVec4(RimLightConfig.COLOR_RED.get().floatValue(),
                            RimLightConfig.COLOR_GREEN.get().floatValue(),
                            RimLightConfig.COLOR_BLUE.get().floatValue(),
                            RimLightConfig.SCENE_COLOR_INFLUENCE.get().floatValue())
                    .putVec4(rimMode, 0.0F, 0.0F, 0.0F);
        }
    }

    private static void renderPass(RenderTarget mainTarget, MappableRingBuffer ring, TextureTarget maskDepth,
            TextureTarget baseDepth, String layer) {
        CommandEncoder encoder = RenderSystem.getDevice().createCommandEncoder();
        // Copies the colour first because the pass draws into the main colour texture and also
        // reads the scene through DiffuseSampler.
        encoder.copyTextureToTexture(mainTarget.getColorTexture(), sceneCopy.getColorTexture(), 0, 0, 0, 0, 0,
                mainTarget.width, mainTarget.height);
        try (RenderPass pass = encoder.createRenderPass(
                () -> "SymeDor rim: " + layer, mainTarget.getColorTextureView(), Optional.empty())) {
            pass.setPipeline(PIPELINE);
            RenderSystem.bindDefaultUniforms(pass);
            pass.setUniform("RimData", ring.currentBuffer());
            pass.bindTexture("DiffuseSampler", sceneCopy.getColorTextureView(), sampler());
            pass.bindTexture("DepthSampler", mainTarget.getDepthTextureView(), sampler());
            pass.bindTexture("MaskDepthSampler", maskDepth.getDepthTextureView(), sampler());
            pass.bindTexture("BaseDepthSampler", baseDepth.getDepthTextureView(), sampler());
            // Three vertices and one instance draw the single full-screen triangle from the
            // screenquad vertex shader.
            pass.draw(3, 1, 0, 0);
        }
    }

    private static GpuSampler sampler() {
        // Nearest filtering keeps depth samples from blending across neighbouring pixels.
        return RenderSystem.getSamplerCache().getClampToEdge(FilterMode.NEAREST);
    }

    private static boolean canRender(Minecraft client) {
        return RimLightConfig.ENABLED.get() && client.level != null
                && !ShaderPackCompatibility.isShaderPackActive();
    }

    private static boolean valid(RenderTarget target) {
        return target.getColorTexture() != null && target.getDepthTexture() != null
                && target.width > 0 && target.height > 0;
    }

    private static void ensureTargets(RenderTarget mainTarget) {
        // Reuses everything while the size is unchanged; after a resize it frees and recreates all
        // targets and rings, and close also clears the ready flags.
        if (sceneCopy != null && width == mainTarget.width && height == mainTarget.height) return;

        close();
        width = mainTarget.width;
        height = mainTarget.height;
        GpuFormat colorFormat = mainTarget.getColorTexture().getFormat();
        sceneCopy = new TextureTarget("SymeDor rim scene", width, height, false, colorFormat);
        // Both depth targets are created with a depth buffer and the main target's colour format.
        terrainDepth = new TextureTarget("SymeDor terrain depth", width, height, true, colorFormat);
        entityDepth = new TextureTarget("SymeDor entity depth", width, height, true, colorFormat);
        terrainUniforms = ring("terrain");
        entityUniforms = ring("entities");
        firstPersonUniforms = ring("first person");
    }

    private static MappableRingBuffer ring(String layer) {
        return new MappableRingBuffer(() -> "SymeDor " + layer + " rim UBO", GpuBuffer.USAGE_UNIFORM | GpuBuffer.USAGE_MAP_WRITE, UBO_SIZE);
    }

    public static void resetWorldState() {
        terrainDepthReady = false;
        entityDepthReady = false;
    }

    /**
     * Safe to call repeatedly: every release checks for null, and resetting the size to -1 makes
     * the next ensureTargets call rebuild.
     */
    public static void close() {
        resetWorldState();
        close(terrainUniforms);
        close(entityUniforms);
        close(firstPersonUniforms);
        destroy(sceneCopy);
        destroy(terrainDepth);
        destroy(entityDepth);
        terrainUniforms = entityUniforms = firstPersonUniforms = null;
        sceneCopy = terrainDepth = entityDepth = null;
        width = height = -1;
    }

    private static void close(MappableRingBuffer ring) {
        if (ring != null) ring.close();
    }

    private static void destroy(TextureTarget target) {
        if (target != null) target.destroyBuffers();
    }
}
