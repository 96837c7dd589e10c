/*
 * Applies a full-screen post-processing pass over the main render target after the level is drawn.
 * render first calls ensure to create or resize a scene-copy texture and a uniform ring buffer. It
 * then advances several time-smoothed values kept in static fields between frames: sky exposure,
 * adaptive exposure, rain, thunder, wetness and after-rain. Next it packs the CartoonData uniform
 * block, copies the main color image and draws the cartoon shader, which samples that copy and the
 * depth texture. resetWorldState clears the smoothing state so the next frame snaps to current
 * values, and close also frees the GPU resources.
 */
package dev.symedor.client;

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

import dev.symedor.api.AtmosphereProfile;

import java.util.Optional;

import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderContext;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MappableRingBuffer;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Vector4f;

public final class CartoonPostRenderer {
    /**
     * Byte size of the CartoonData block packed in render: 15 vec4 at 16 bytes (240) plus two mat4
     * at 64 bytes (128) gives 368, so adding or removing a put requires changing this.
     */
    private static final int UBO_SIZE = 368;
    /**
     * The sampler and uniform names declared here must match the names passed to bindTexture and
     * setUniform in render.
     */
    private static final RenderPipeline PIPELINE = RenderPipelines.register(RenderPipeline.builder(RenderPipelines.GLOBALS_SNIPPET)
            .withLocation(Identifier.fromNamespaceAndPath("symedor", "pipeline/cartoon_post"))
            .withVertexShader("core/screenquad")
            .withFragmentShader(Identifier.fromNamespaceAndPath("symedor", "post/cartoon"))
            .withBindGroupLayout(BindGroupLayout.builder()
                    .withSampler("SceneSampler")
                    .withSampler("DepthSampler")
                    .withUniform("CartoonData", UniformType.UNIFORM_BUFFER)
                    .build())
            .withPrimitiveTopology(PrimitiveTopology.TRIANGLES)
            .build());

    /**
     * Holds a copy of the main color texture each frame, so the shader reads the scene from this
     * copy while it writes into the main target.
     */
    private static TextureTarget sceneCopy;
    private static MappableRingBuffer uniforms;
    /**
     * A value of -1 means nothing is allocated yet, and ensure compares these with the main
     * target's size.
     */
    private static int width = -1;
    private static int height = -1;
    private static float skyExposure;
    private static float adaptiveExposure = 1.0F;
    private static float smoothRain;
    private static float smoothThunder;
    private static float wetness;
    private static float afterRain;
    /**
     * Zero means there was no previous frame, so the next render snaps skyExposure instead of
     * easing toward it.
     */
    private static long lastExposureNanos;

    private CartoonPostRenderer() {
    }

    public static void render(LevelRenderContext context) {
        Minecraft minecraft = Minecraft.getInstance();
        boolean cartoonEnabled = CartoonEffectsConfig.ENABLED.get();
        boolean atmosphereEnabled = AtmosphereConfig.ENABLED.get();
        boolean celestialEnabled = atmosphereEnabled && AtmosphereConfig.CELESTIAL_LIGHTING_ENABLED.get();
        boolean atmospherePostEnabled = atmosphereEnabled && (AtmosphereConfig.AUTO_EXPOSURE_ENABLED.get()
                || AtmosphereConfig.GOD_RAYS_ENABLED.get()
                || AtmosphereConfig.CLOUD_SHADOWS_ENABLED.get()
                || AtmosphereConfig.WATER_EFFECTS_ENABLED.get()
                || AtmosphereConfig.WEATHER_EFFECTS_ENABLED.get()
                || AtmosphereConfig.ENVIRONMENT_REACTION_ENABLED.get());
        // Nothing is drawn when every feature group is off, when there is no level or player, or
        // when a shader pack is active.
        if ((!cartoonEnabled && !celestialEnabled && !atmospherePostEnabled)
                || minecraft.level == null || minecraft.player == null
                || ShaderPackCompatibility.isShaderPackActive()) {
            return;
        }
        RenderTarget main = minecraft.gameRenderer.mainRenderTarget();
        if (main.getColorTexture() == null || main.getDepthTexture() == null || main.width <= 0 || main.height <= 0) {
            return;
        }
        // Must run before the uniforms buffer is mapped, because on the first frame or after close
        // that buffer is still null.
        ensure(main);

        // Maps sky light 0–15 at the player's block to 0–1, so light 12 gives 0.8. Dimensions
        // without sky light always target 0.
        float targetSkyExposure = minecraft.level.dimensionType().hasSkyLight()
                ? minecraft.level.getBrightness(LightLayer.SKY, minecraft.player.blockPosition()) / 15.0F
                : 0.0F;
        long now = System.nanoTime();
        float seconds;
        if (lastExposureNanos == 0L) {
            skyExposure = targetSkyExposure;
            seconds = 1.0F / 60.0F;
        } else {
            // Elapsed time is capped at 0.25 s so a stall cannot jump the smoothing. At 60 fps the
            // blend is about 1 - exp(-0.067) ≈ 0.065 per frame.
            seconds = Math.min((now - lastExposureNanos) * 1.0e-9F, 0.25F);
            float blend = 1.0F - (float) Math.exp(-seconds * 4.0F);
            skyExposure = Mth.lerp(blend, skyExposure, targetSkyExposure);
        }
        lastExposureNanos = now;
        // Night and shade raise exposure. With full sky light and daylight 0, ambient is 0.32 and
        // the target is 1 + 0.68 × 0.30 = 1.204. At full daylight the target is 1.0.
        float ambientLight = skyExposure * (0.32F + AtmosphereEngine.daylight(minecraft.level) * 0.68F);
        float targetAdaptiveExposure = 1.0F + (1.0F - ambientLight) * 0.30F;
        adaptiveExposure = approach(adaptiveExposure, targetAdaptiveExposure, seconds, 2.2F);

        float rainNow = minecraft.level.getRainLevel(1.0F);
        float thunderNow = minecraft.level.getThunderLevel(1.0F);
        // Rising values use fast rates and falling values use slow ones. Wetness falls at only
        // 0.055, so it lingers long after rain stops.
        smoothRain = approach(smoothRain, rainNow, seconds, rainNow > smoothRain ? 2.8F : 0.42F);
        smoothThunder = approach(smoothThunder, thunderNow, seconds, thunderNow > smoothThunder ? 3.8F : 0.70F);
        wetness = approach(wetness, rainNow, seconds, rainNow > wetness ? 1.5F : 0.055F);
        // After-rain only builds once rain is almost gone (below 0.08) while the ground is still
        // wet (above 0.16). For example, wetness 0.5 gives a target of 0.675.
        float afterRainTarget = rainNow < 0.08F && wetness > 0.16F ? Mth.clamp(wetness * 1.35F, 0.0F, 1.0F) : 0.0F;
        afterRain = approach(afterRain, afterRainTarget, seconds, afterRainTarget > afterRain ? 0.80F : 0.12F);

        // The matrices are copied first because JOML's invert changes the matrix it is called on.
        Matrix4f projection = new Matrix4f(context.levelState().cameraRenderState.projectionMatrix);
        Matrix4f inverseProjection = new Matrix4f(projection).invert();
        Matrix4f viewRotation = new Matrix4f(context.levelState().cameraRenderState.viewRotationMatrix);
        Matrix4f inverseViewRotation = new Matrix4f(viewRotation).invert();
        Vector4f sunScreen = projectSun(context, projection, viewRotation);
        AtmosphereProfile profile = AtmosphereEngine.current();
        // Without a current atmosphere profile, a fixed light blue is used for sky color and for
        // fog.
        Vec3 skyColor = profile == null ? new Vec3(0.55, 0.72, 1.0) : profile.skyColor();
        Vec3 fogColor = profile == null ? skyColor : profile.fogColor();
        // The put order is the std140 layout the shader reads, so each entry must stay in the
        // shader's order. The last fog component tells the shader whether depth runs from 0 to 1.
        try (GpuBufferSlice.MappedView mapped = uniforms.currentBuffer().map(false, true)) {
            Std140Builder.intoBuffer(mapped.data())
                    .putVec4(main.width, main.height, minecraft.level.getGameTime(), AtmosphereEngine.daylight(minecraft.level))
                    .putVec4(minecraft.level.getRainLevel(1.0F), minecraft.level.getThunderLevel(1.0F),
                            CartoonEffectsConfig.POSTERIZATION_LEVELS.get(), CartoonEffectsConfig.POSTERIZATION_STRENGTH.get().floatValue())
                    .putVec4(flag(CartoonEffectsConfig.POSTERIZATION, cartoonEnabled),
                            cartoonEnabled ? CartoonEffectsConfig.GREEN_SATURATION.get().floatValue() : 0.0F,
                            flag(CartoonEffectsConfig.SKY_OUTLINES, cartoonEnabled),
                            flag(CartoonEffectsConfig.WATER_RIMS, cartoonEnabled))
                    .putVec4(flag(CartoonEffectsConfig.LEAF_RIMS, cartoonEnabled), flag(CartoonEffectsConfig.CHROMATIC_EDGES, cartoonEnabled),
                            flag(CartoonEffectsConfig.NIGHT_EMISSIVE, cartoonEnabled),
                            flag(CartoonEffectsConfig.WEATHER_PALETTE, cartoonEnabled))
                    .putVec4(AtmosphereConfig.SUNLIGHT_RED.get().floatValue(), AtmosphereConfig.SUNLIGHT_GREEN.get().floatValue(),
                            AtmosphereConfig.SUNLIGHT_BLUE.get().floatValue(), AtmosphereConfig.SUNLIGHT_STRENGTH.get().floatValue())
                    .putVec4(AtmosphereConfig.MOONLIGHT_RED.get().floatValue(), AtmosphereConfig.MOONLIGHT_GREEN.get().floatValue(),
                            AtmosphereConfig.MOONLIGHT_BLUE.get().floatValue(), AtmosphereConfig.MOONLIGHT_STRENGTH.get().floatValue())
                    .putVec4(celestialEnabled ? 1.0F : 0.0F, skyExposure, minecraft.level.dimensionType().hasSkyLight() ? 1.0F : 0.0F,
                            cartoonEnabled ? 1.0F : 0.0F)
                    .putMat4f(inverseProjection)
                    .putMat4f(inverseViewRotation)
                    .putVec4(adaptiveExposure, atmosphereEnabled && AtmosphereConfig.AUTO_EXPOSURE_ENABLED.get()
                            ? AtmosphereConfig.AUTO_EXPOSURE_STRENGTH.get().floatValue() : 0.0F,
                            wetness, 0.0F)
                    .putVec4(atmosphereEnabled && AtmosphereConfig.GOD_RAYS_ENABLED.get() ? AtmosphereConfig.GOD_RAYS_STRENGTH.get().floatValue() : 0.0F,
                            atmosphereEnabled && AtmosphereConfig.WATER_EFFECTS_ENABLED.get() ? AtmosphereConfig.WATER_EFFECTS_STRENGTH.get().floatValue() : 0.0F,
                            atmosphereEnabled && AtmosphereConfig.WEATHER_EFFECTS_ENABLED.get() ? AtmosphereConfig.WEATHER_EFFECTS_STRENGTH.get().floatValue() : 0.0F,
                            atmosphereEnabled && AtmosphereConfig.ENVIRONMENT_REACTION_ENABLED.get() ? AtmosphereConfig.ENVIRONMENT_REACTION_STRENGTH.get().floatValue() : 0.0F)
                    .putVec4(sunScreen.x, sunScreen.y, sunScreen.z,
                            atmosphereEnabled && AtmosphereConfig.CLOUD_SHADOWS_ENABLED.get() ? AtmosphereConfig.CLOUD_SHADOW_STRENGTH.get().floatValue() : 0.0F)
                    .putVec4(minecraft.level.getGameTime(), smoothRain, smoothThunder, afterRain)
                    .putVec4((float) skyColor.x, (float) skyColor.y, (float) skyColor.z, 0.0F)
                    .putVec4((float) fogColor.x, (float) fogColor.y, (float) fogColor.z,
                            RenderSystem.getDevice().getDeviceInfo().isZZeroToOne() ? 1.0F : 0.0F)
                    .putVec4(CartoonEffectsConfig.GLOBAL_SATURATION.get().floatValue(), CartoonEffectsConfig.GLOBAL_VIBRANCE.get().floatValue(),
                            CartoonEffectsConfig.COLOR_TEMPERATURE.get().floatValue(), CartoonEffectsConfig.SCENE_BRIGHTNESS.get().floatValue())
                    .putVec4(CartoonEffectsConfig.SHADOW_LIFT.get().floatValue(), 0.0F, 0.0F, 0.0F);
        }

        // The copy has to happen before the pass opens on the main color view, so the shader reads
        // the unmodified scene.
        CommandEncoder encoder = RenderSystem.getDevice().createCommandEncoder();
        encoder.copyTextureToTexture(main.getColorTexture(), sceneCopy.getColorTexture(), 0, 0, 0, 0, 0, main.width, main.height);
        try (RenderPass pass = encoder.createRenderPass(() -> "SymeDor cartoon post", main.getColorTextureView(), Optional.empty())) {
            pass.setPipeline(PIPELINE);
            RenderSystem.bindDefaultUniforms(pass);
            pass.setUniform("CartoonData", uniforms.currentBuffer());
            pass.bindTexture("SceneSampler", sceneCopy.getColorTextureView(), RenderSystem.getSamplerCache().getClampToEdge(FilterMode.NEAREST));
            pass.bindTexture("DepthSampler", main.getDepthTextureView(), RenderSystem.getSamplerCache().getClampToEdge(FilterMode.NEAREST));
            // Draws three vertices as one instance with no vertex buffer bound, so positions come
            // from the screenquad vertex shader.
            pass.draw(3, 1, 0, 0);
        }
        // Rotating after the draw means the next frame maps a different buffer from the one just
        // submitted.
        uniforms.rotate();
    }

    /**
     * Returns 1 only when both the master switch and the individual setting are on.
     */
    private static float flag(ConfigValue<Boolean> value, boolean masterEnabled) {
        return masterEnabled && value.get() ? 1.0F : 0.0F;
    }

    /**
     * Exponential easing that depends on elapsed time rather than frame count. Negative time
     * counts as 0 and speed is floored at 0.01. For example, speed 2.2 over 0.25 s moves 1 -
     * exp(-0.55) ≈ 42% of the way to the target.
     */
    private static float approach(float current, float target, float seconds, float speed) {
        float amount = 1.0F - (float) Math.exp(-Math.max(seconds, 0.0F) * Math.max(speed, 0.01F));
        return Mth.lerp(amount, current, target);
    }

    /**
     * Turns the sun angle into a direction in the x–y plane and places a point 512 units along it
     * in view space. It projects that point to 0–1 screen coordinates and returns a visibility
     * weight as z. With sunAngle 0, the direction is (0, 1), straight up, with aboveHorizon 1.
     */
    private static Vector4f projectSun(LevelRenderContext context, Matrix4f projection, Matrix4f viewRotation) {
        float angle = context.levelState().skyRenderState.sunAngle * Mth.TWO_PI;
        Vector4f direction = new Vector4f(-(float) Math.sin(angle), (float) Math.cos(angle), 0.0F, 0.0F);
        // Ramps from 0 at the horizon to 1 once the direction's y reaches 0.25.
        float aboveHorizon = Mth.clamp(direction.y * 4.0F, 0.0F, 1.0F);
        direction.mul(viewRotation);
        Vector4f clip = new Vector4f(direction.x * 512.0F, direction.y * 512.0F, direction.z * 512.0F, 1.0F).mul(projection);
        // When the sun is behind the camera, the result is the screen center with zero weight.
        if (clip.w <= 0.001F) {
            return new Vector4f(0.5F, 0.5F, 0.0F, 0.0F);
        }
        float u = (clip.x / clip.w) * 0.5F + 0.5F;
        float v = (clip.y / clip.w) * 0.5F + 0.5F;
        // Allows a quarter-screen margin so the effect fades in before the sun itself enters the
        // view.
        float onScreen = u > -0.25F && u < 1.25F && v > -0.25F && v < 1.25F ? 1.0F : 0.0F;
        // Full rain and full thunder leave 1 - 0.72 - 0.20 = 0.08 of the weight.
        float weather = 1.0F - smoothRain * 0.72F - smoothThunder * 0.20F;
        return new Vector4f(u, v, aboveHorizon * onScreen * Math.max(weather, 0.0F), 0.0F);
    }

    private static void ensure(RenderTarget main) {
        // Resources are only rebuilt when none exist or the main target's size has changed.
        if (sceneCopy != null && width == main.width && height == main.height) {
            return;
        }
        // close also calls resetWorldState, so every resize restarts all smoothing from scratch.
        close();
        width = main.width;
        height = main.height;
        // Uses the main texture's format so that copyTextureToTexture in render copies between
        // matching formats.
        sceneCopy = new TextureTarget("SymeDor cartoon scene", width, height, false, main.getColorTexture().getFormat());
        uniforms = new MappableRingBuffer(() -> "SymeDor cartoon UBO", GpuBuffer.USAGE_UNIFORM | GpuBuffer.USAGE_MAP_WRITE, UBO_SIZE);
    }

    /**
     * Clears only the smoothing state and leaves the GPU resources in place. This keeps
     * lastExposureNanos at 0, so the next render snaps sky exposure.
     */
    public static void resetWorldState() {
        skyExposure = 0.0F;
        adaptiveExposure = 1.0F;
        smoothRain = 0.0F;
        smoothThunder = 0.0F;
        wetness = 0.0F;
        afterRain = 0.0F;
        lastExposureNanos = 0L;
    }

    /**
     * Frees both GPU objects and marks the size unknown, so the next render reallocates them
     * through ensure.
     */
    public static void close() {
        if (uniforms != null) {
            uniforms.close();
        }
        if (sceneCopy != null) {
            sceneCopy.destroyBuffers();
        }
        uniforms = null;
        sceneCopy = null;
        width = -1;
        height = -1;
        resetWorldState();
    }
}
