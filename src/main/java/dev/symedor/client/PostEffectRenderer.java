/*
 * Runs a screen-space post-processing pipeline over the main render target each frame: colored
 * point lights, a cartoon pass, separate terrain and entity rim-light passes, and a two-level
 * bloom, plus a separate hand chain for a first-person rim. ensure builds both chains lazily at
 * the main target's size and rebuilds them after a size change or after reload or close has set a
 * flag. captureTerrainDepth and then captureEntityDepth, when called before render in the same
 * frame, fill the depth targets and set the flags that turn the rim passes on. render uploads
 * uniforms, runs the chain and clears those flags. Per-light occlusion fade is kept across frames
 * and reset on a level change.
 */
package dev.symedor.client;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.shaders.Uniform;

import dev.symedor.SymeDor;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.EffectInstance;
import net.minecraft.client.renderer.PostChain;
import net.minecraft.client.renderer.PostPass;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import net.minecraftforge.common.ForgeConfigSpec.ConfigValue;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Holds only static state and static methods, and the private constructor blocks instances, so
 * every caller shares one pipeline.
 */
public final class PostEffectRenderer {
    /**
     * Caps the lights uploaded per frame; if the light list is longer, only its first 64 entries
     * are used and the rest are dropped.
     */
    private static final int MAX_LIGHTS = 64;
    // Eight floats per light: view-space position, radius, RGB and effective intensity.
    private static final float[] LIGHT_DATA = new float[MAX_LIGHTS * 2 * 4];

    /**
     * Per-light occlusion state, keyed by the long that light.pos().m_121878_() yields. Each
     * colored-light update removes keys for lights not uploaded that frame. A level change or
     * closeNow clears the whole map.
     */
    private static final Map<Long, OcclusionState> OCCLUSION = new HashMap<>();

    /**
     * Main chain. Its passes are added in ensure in the order they must run, ping-ponging between
     * the work targets.
     */
    private static PostChain chain;
    private static PostPass coloredPass;
    private static PostPass coloredMaskPass;
    private static PostPass cartoonPass;
    private static PostPass terrainRimPass;
    private static PostPass entityRimPass;
    private static PostPass bloomExtractPass;
    private static PostPass bloomHorizontalPass;
    private static PostPass bloomVerticalPass;
    private static PostPass bloomCopyPass;
    private static PostPass bloomWideHorizontalPass;
    private static PostPass bloomWideVerticalPass;
    private static PostPass bloomCompositePass;
    private static PostChain handChain;
    private static PostPass firstPersonRimPass;
    private static RenderTarget terrainDepth;
    private static RenderTarget entityDepth;
    /**
     * A size of -1 means no chain is built. ensure and captureEntityDepth compare these fields
     * against the main target's current size.
     */
    private static int width = -1;
    private static int height = -1;
    /**
     * Set by reload and close and consumed by the next ensure call, so teardown always happens on
     * the rendering path rather than at the call site.
     */
    private static boolean reloadRequested;
    private static ClientLevel occlusionLevel;
    /**
     * Zero means no previous frame has been timed, so the next dt falls back to 1/60 s.
     */
    private static long lastFrameNanos;
    /**
     * Number of lights uploaded by the latest colored-light update. Bloom is switched off when it
     * is zero.
     */
    private static int activeLightCount;
    /**
     * True only between a successful depth capture and the next render or capture. The rim
     * uniforms read these flags to decide whether each rim pass is active.
     */
    private static boolean terrainDepthReady;
    private static boolean entityDepthReady;

    private PostEffectRenderer() {
    }

    /**
     * Returns without drawing if there is no level or player, a shader pack is active, the target
     * has zero size, or the chain cannot be built. The colored-light update must run before
     * updateBloomUniforms because it sets activeLightCount, which gates bloom.
     */
    static void render(float partialTick, Matrix4f projectionMatrix) {
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91073_ == null || minecraft.f_91074_ == null || ShaderPackCompatibility.isShaderPackActive()) return;

        RenderTarget main = minecraft.m_91385_();
        if (main.f_83915_ <= 0 || main.f_83916_ <= 0 || !ensure(main)) return;

        updateColoredLightUniforms(minecraft, projectionMatrix);
        updateCartoonUniforms(minecraft);
        updateRimUniforms(minecraft);
        updateBloomUniforms();
        chain.m_110023_(partialTick);
        main.m_83947_(true);
        // Clearing both flags after the chain runs keeps next frame's rim passes off unless depth
        // is captured again.
        terrainDepthReady = false;
        entityDepthReady = false;
    }

    /**
     * Clears both flags first, so an early return leaves both rim passes off for this frame. This
     * method calls ensure, so it can build the chain before render does.
     */
    static void captureTerrainDepth() {
        terrainDepthReady = false;
        entityDepthReady = false;
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91073_ == null || !RimLightConfig.ENABLED.get() || ShaderPackCompatibility.isShaderPackActive()) return;

        RenderTarget main = minecraft.m_91385_();
        if (main.f_83915_ <= 0 || main.f_83916_ <= 0 || !ensure(main)) return;

        terrainDepth.m_83945_(main);
        terrainDepthReady = true;
        main.m_83947_(false);
    }

    /**
     * Does not call ensure, so it only proceeds when the terrain capture succeeded this frame and
     * the main target still matches the size the chain was built for. Otherwise entityDepthReady
     * stays false.
     */
    static void captureEntityDepth() {
        if (!terrainDepthReady) return;
        Minecraft minecraft = Minecraft.m_91087_();
        RenderTarget main = minecraft.m_91385_();
        if (main.f_83915_ != width || main.f_83916_ != height || entityDepth == null) return;
        entityDepth.m_83945_(main);
        entityDepthReady = true;
        main.m_83947_(false);
    }

    /**
     * Uses the hand chain with rim mode 2 and a fixed far value of 100. The rim is passed as
     * enabled because the config check above has already passed.
     */
    public static void renderFirstPerson(float partialTick) {
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91073_ == null || !RimLightConfig.ENABLED.get() || ShaderPackCompatibility.isShaderPackActive()) return;
        RenderTarget main = minecraft.m_91385_();
        if (main.f_83915_ <= 0 || main.f_83916_ <= 0 || !ensure(main) || handChain == null) return;
        updateRimPass(firstPersonRimPass, minecraft, true, 2, 100.0F);
        handChain.m_110023_(partialTick);
        main.m_83947_(true);
    }

    /**
     * Returns true when a chain matching the main target's size exists, building one if needed.
     * Example sizes: a 1920x1080 target gives 960x540 bloom targets and 480x270 wide-bloom
     * targets. Math.max keeps a 1x1 target at 1x1 instead of 0.
     */
    private static boolean ensure(RenderTarget main) {
        if (reloadRequested) {
            closeNow();
            reloadRequested = false;
        }
        // Fast path for the common frame. Any mismatch falls through to a full teardown and
        // rebuild.
        if (chain != null && width == main.f_83915_ && height == main.f_83916_) return true;
        closeNow();
        try {
            Minecraft minecraft = Minecraft.m_91087_();
            chain = new PostChain(
                    minecraft.m_91097_(),
                    minecraft.m_91098_(),
                    main,
                    new ResourceLocation("symedor", "shaders/post/empty.json")
            );
            chain.m_110038_("work_a", main.f_83915_, main.f_83916_);
            chain.m_110038_("work_b", main.f_83915_, main.f_83916_);
            chain.m_110038_("terrain_depth", main.f_83915_, main.f_83916_);
            chain.m_110038_("entity_depth", main.f_83915_, main.f_83916_);
            final int bloomWidth = Math.max(1, main.f_83915_ / 2);
            final int bloomHeight = Math.max(1, main.f_83916_ / 2);
            final int wideBloomWidth = Math.max(1, main.f_83915_ / 4);
            final int wideBloomHeight = Math.max(1, main.f_83916_ / 4);
            chain.m_110038_("bloom_source", bloomWidth, bloomHeight);
            chain.m_110038_("bloom_a", bloomWidth, bloomHeight);
            chain.m_110038_("bloom_b", bloomWidth, bloomHeight);
            chain.m_110038_("bloom_wide_a", wideBloomWidth, wideBloomHeight);
            chain.m_110038_("bloom_wide_b", wideBloomWidth, wideBloomHeight);
            RenderTarget workA = chain.m_110036_("work_a");
            RenderTarget workB = chain.m_110036_("work_b");
            final RenderTarget bloomSource = chain.m_110036_("bloom_source");
            final RenderTarget bloomA = chain.m_110036_("bloom_a");
            final RenderTarget bloomB = chain.m_110036_("bloom_b");
            final RenderTarget bloomWideA = chain.m_110036_("bloom_wide_a");
            final RenderTarget bloomWideB = chain.m_110036_("bloom_wide_b");
            terrainDepth = chain.m_110036_("terrain_depth");
            entityDepth = chain.m_110036_("entity_depth");

            // Pass order: colored light main→work_a; cartoon work_a→work_b; terrain rim
            // work_b→work_a; entity rim work_a→work_b; composite work_b→main. The mask pass runs
            // the same program into bloom_source and feeds the bloom passes. The mask pass must be
            // added before the composite, because the composite overwrites main, which the mask
            // pass reads.
            coloredPass = chain.m_110042_("symedor:colored_light", main, workA);
            coloredPass.m_110069_("DepthSampler", main::m_83980_, main.f_83915_, main.f_83916_);
            coloredMaskPass = chain.m_110042_("symedor:colored_light", main, bloomSource);
            coloredMaskPass.m_110069_("DepthSampler", main::m_83980_, main.f_83915_, main.f_83916_);
            cartoonPass = chain.m_110042_("symedor:cartoon", workA, workB);
            cartoonPass.m_110069_("DepthSampler", main::m_83980_, main.f_83915_, main.f_83916_);
            terrainRimPass = chain.m_110042_("symedor:rim_light", workB, workA);
            // The terrain pass uses terrainDepth as both mask and base. The entity pass below uses
            // entityDepth as its mask against the terrain base.
            bindRimDepthSamplers(terrainRimPass, main, terrainDepth, terrainDepth);
            entityRimPass = chain.m_110042_("symedor:rim_light", workA, workB);
            bindRimDepthSamplers(entityRimPass, main, entityDepth, terrainDepth);
            // Bloom runs an extract step, then a horizontal and a vertical blur at half size that
            // end in bloom_a. That result is copied to quarter size and blurred again. The
            // composite then samples both bloom_a and bloom_wide_a.
            bloomExtractPass = chain.m_110042_("symedor:bloom_extract", bloomSource, bloomA);
            bloomHorizontalPass = chain.m_110042_("symedor:bloom_blur", bloomA, bloomB);
            bloomVerticalPass = chain.m_110042_("symedor:bloom_blur", bloomB, bloomA);
            bloomCopyPass = chain.m_110042_("symedor:bloom_copy", bloomA, bloomWideA);
            bloomWideHorizontalPass = chain.m_110042_("symedor:bloom_blur", bloomWideA, bloomWideB);
            bloomWideVerticalPass = chain.m_110042_("symedor:bloom_blur", bloomWideB, bloomWideA);
            bloomCompositePass = chain.m_110042_("symedor:bloom_composite", workB, main);
            bloomCompositePass.m_110069_("BloomSampler", bloomA::m_83975_, bloomA.f_83915_, bloomA.f_83916_);
            bloomCompositePass.m_110069_("WideBloomSampler", bloomWideA::m_83975_, bloomWideA.f_83915_,
                    bloomWideA.f_83916_);

            // Second chain for the first-person rim. The rim pass writes hand_work from main, then
            // a copy pass writes the result back into main. All three depth samplers come from
            // main itself.
            handChain = new PostChain(minecraft.m_91097_(), minecraft.m_91098_(), main,
                    new ResourceLocation("symedor", "shaders/post/empty.json"));
            handChain.m_110038_("hand_work", main.f_83915_, main.f_83916_);
            RenderTarget handWork = handChain.m_110036_("hand_work");
            firstPersonRimPass = handChain.m_110042_("symedor:rim_light", main, handWork);
            bindRimDepthSamplers(firstPersonRimPass, main, main, main);
            handChain.m_110042_("symedor:bloom_copy", handWork, main);

            chain.m_110025_(main.f_83915_, main.f_83916_);
            handChain.m_110025_(main.f_83915_, main.f_83916_);
            width = main.f_83915_;
            height = main.f_83916_;
            return true;
        } catch (IOException | RuntimeException exception) {
            SymeDor.LOGGER.error("Could not create SymeDor post-processing chain", exception);
            closeNow();
            return false;
        }
    }

    /**
     * Binds the same accessor of each of the three targets under three sampler names, so the
     * shader can compare scene depth against a mask depth and a base depth.
     */
    private static void bindRimDepthSamplers(PostPass pass, RenderTarget depth, RenderTarget mask, RenderTarget base) {
        pass.m_110069_("DepthSampler", depth::m_83980_, depth.f_83915_, depth.f_83916_);
        pass.m_110069_("MaskDepthSampler", mask::m_83980_, mask.f_83915_, mask.f_83916_);
        pass.m_110069_("BaseDepthSampler", base::m_83980_, base.f_83915_, base.f_83916_);
    }

    /**
     * Fills LIGHT_DATA and the uniforms of both colored-light passes. When colored light is off,
     * the list is empty, so count is 0, the data stays all zero, and the prune below drops every
     * occlusion entry.
     */
    private static void updateColoredLightUniforms(Minecraft minecraft, Matrix4f projectionMatrix) {
        EffectInstance effect = coloredPass.m_110074_();
        boolean enabled = RimLightConfig.COLORED_LIGHT_ENABLED.get();
        List<ColoredLightSource> lights = enabled
                ? ColoredLightManager.updateAndGet(minecraft.f_91073_, minecraft.f_91063_.m_109153_().m_90583_())
                : List.of();
        int count = Math.min(MAX_LIGHTS, lights.size());
        activeLightCount = count;

        // Zeroing every slot means that when fewer lights are uploaded than last frame, the shader
        // never sees stale lights in the unused slots.
        for (int index = 0; index < LIGHT_DATA.length; index++) LIGHT_DATA[index] = 0.0F;
        Camera camera = minecraft.f_91063_.m_109153_();
        Vec3 cameraPos = camera.m_90583_();
        // The conjugate of the camera quaternion undoes the camera's rotation, turning
        // camera-relative world offsets into view space.
        Quaternionf viewRotation = new Quaternionf(camera.m_253121_()).conjugate();
        float dt = beginOcclusionFrame(minecraft.f_91073_);
        Set<Long> activeKeys = new HashSet<>();
        for (int index = 0; index < count; index++) {
            ColoredLightSource light = lights.get(index);
            activeKeys.add(light.pos().m_121878_());
            // Adding 0.5 aims at the block's center. Example: a light at block (10, 64, -3) with
            // the camera at (10.5, 65.0, -2.5) gives the offset (0, -0.5, 0) before rotation.
            Vector3f viewPos = new Vector3f(
                    (float) (light.pos().m_123341_() + 0.5 - cameraPos.f_82479_),
                    (float) (light.pos().m_123342_() + 0.5 - cameraPos.f_82480_),
                    (float) (light.pos().m_123343_() + 0.5 - cameraPos.f_82481_)
            ).rotate(viewRotation);
            float occlusion = updateOcclusion(minecraft.f_91073_, minecraft.m_91288_(), cameraPos, light, dt);
            // Light index 3 occupies slots 24 to 31.
            int offset = index * 8;
            LIGHT_DATA[offset] = viewPos.x;
            LIGHT_DATA[offset + 1] = viewPos.y;
            LIGHT_DATA[offset + 2] = viewPos.z;
            LIGHT_DATA[offset + 3] = light.radius();
            // Splits packed 0xRRGGBB into the range 0 to 1. Example: 0xFF8000 gives 1.0, about
            // 0.502, and 0.0.
            LIGHT_DATA[offset + 4] = ((light.rgb() >> 16) & 0xFF) / 255.0F;
            LIGHT_DATA[offset + 5] = ((light.rgb() >> 8) & 0xFF) / 255.0F;
            LIGHT_DATA[offset + 6] = (light.rgb() & 0xFF) / 255.0F;
            // The intensity the shader sees is the configured intensity scaled by the selection
            // fade and the occlusion fade, which lies between 0 and 1.
            LIGHT_DATA[offset + 7] = light.intensity() * light.selectionFade() * occlusion;
        }
        // Removes state for lights not uploaded this frame, so a light that reappears starts its
        // fade again from zero.
        OCCLUSION.keySet().removeIf(key -> !activeKeys.contains(key));

        set(effect, "Enabled", enabled ? 1.0F : 0.0F);
        set(effect, "LightCount", count);
        // A shadow step count of 0 stands for shadows switched off.
        set4(effect, "EffectData",
                RimLightConfig.COLORED_LIGHT_STRENGTH.get().floatValue(),
                RimLightConfig.COLORED_LIGHT_SCAN_RADIUS.get().floatValue(),
                RimLightConfig.COLORED_LIGHT_SHADOWS.get() ? RimLightConfig.COLORED_LIGHT_SHADOW_STEPS.get() : 0.0F,
                RimLightConfig.COLORED_LIGHT_SHADOW_BIAS.get().floatValue());

        Uniform inverse = effect.m_108952_("InverseProjection");
        // Inverting a copy leaves the caller's projection matrix unchanged, because JOML's invert
        // works in place.
        if (inverse != null) inverse.m_5679_(new Matrix4f(projectionMatrix).invert());
        Uniform projection = effect.m_108952_("ProjectionMatrix");
        if (projection != null) projection.m_5679_(projectionMatrix);
        Uniform data = effect.m_108952_("LightData");
        if (data != null) data.m_5941_(LIGHT_DATA);

        set(effect, "RenderMode", 0.0F);
        EffectInstance maskEffect = coloredMaskPass.m_110074_();
        set(maskEffect, "Enabled", enabled ? 1.0F : 0.0F);
        set(maskEffect, "LightCount", count);
        set(maskEffect, "RenderMode", 1.0F);
        set4(maskEffect, "EffectData",
                RimLightConfig.COLORED_LIGHT_STRENGTH.get().floatValue(),
                RimLightConfig.COLORED_LIGHT_SCAN_RADIUS.get().floatValue(),
                RimLightConfig.COLORED_LIGHT_SHADOWS.get() ? RimLightConfig.COLORED_LIGHT_SHADOW_STEPS.get() : 0.0F,
                RimLightConfig.COLORED_LIGHT_SHADOW_BIAS.get().floatValue());
        Uniform maskInverse = maskEffect.m_108952_("InverseProjection");
        if (maskInverse != null) maskInverse.m_5679_(new Matrix4f(projectionMatrix).invert());
        Uniform maskProjection = maskEffect.m_108952_("ProjectionMatrix");
        if (maskProjection != null) maskProjection.m_5679_(projectionMatrix);
        Uniform maskData = maskEffect.m_108952_("LightData");
        if (maskData != null) maskData.m_5941_(LIGHT_DATA);
    }

    private static void updateCartoonUniforms(Minecraft minecraft) {
        EffectInstance effect = cartoonPass.m_110074_();
        ClientLevel level = minecraft.f_91073_;
        boolean enabled = CartoonEffectsConfig.ENABLED.get();
        float daylight = AtmosphereEngine.daylight(level);
        float rain = level.m_46722_(1.0F);
        float thunder = level.m_46661_(1.0F);

        // Game time is divided by 20 ticks per second. Example: a game time of 24000 gives 1200
        // seconds.
        set4(effect, "ScreenTime", width, height, level.m_46467_() / 20.0F, daylight);
        set4(effect, "WeatherPoster",
                rain, thunder,
                CartoonEffectsConfig.POSTERIZATION_LEVELS.get(),
                CartoonEffectsConfig.POSTERIZATION_STRENGTH.get().floatValue());
        // Through flag, every feature toggle reads as 0 when the master cartoon switch is off,
        // whatever its own setting.
        set4(effect, "Flags0",
                flag(CartoonEffectsConfig.POSTERIZATION, enabled),
                flag(CartoonEffectsConfig.CONTACT_SHADOWS, enabled),
                flag(CartoonEffectsConfig.SKY_OUTLINES, enabled),
                flag(CartoonEffectsConfig.WATER_RIMS, enabled));
        set4(effect, "Flags1",
                flag(CartoonEffectsConfig.LEAF_RIMS, enabled),
                flag(CartoonEffectsConfig.CHROMATIC_EDGES, enabled),
                flag(CartoonEffectsConfig.NIGHT_EMISSIVE, enabled),
                flag(CartoonEffectsConfig.WEATHER_PALETTE, enabled));
        set4(effect, "SunLight",
                AtmosphereConfig.SUNLIGHT_RED.get().floatValue(),
                AtmosphereConfig.SUNLIGHT_GREEN.get().floatValue(),
                AtmosphereConfig.SUNLIGHT_BLUE.get().floatValue(),
                AtmosphereConfig.SUNLIGHT_STRENGTH.get().floatValue());
        set4(effect, "MoonLight",
                AtmosphereConfig.MOONLIGHT_RED.get().floatValue(),
                AtmosphereConfig.MOONLIGHT_GREEN.get().floatValue(),
                AtmosphereConfig.MOONLIGHT_BLUE.get().floatValue(),
                AtmosphereConfig.MOONLIGHT_STRENGTH.get().floatValue());
        // Dividing sky light by its maximum of 15 maps exposure to the range 0 to 1.
        float skyExposure = minecraft.f_91074_ == null ? 0.0F
                : level.m_45517_(LightLayer.SKY, minecraft.f_91074_.m_20183_()) / 15.0F;
        set4(effect, "Celestial",
                AtmosphereConfig.CELESTIAL_LIGHTING_ENABLED.get() ? 1.0F : 0.0F,
                skyExposure,
                level.m_6042_().f_223549_() ? 1.0F : 0.0F,
                enabled ? 1.0F : 0.0F);
    }

    private static void updateRimUniforms(Minecraft minecraft) {
        // Each rim pass is active only when rim light is enabled and its depth was captured this
        // frame. Mode 0 is terrain and mode 1 is entity. The far value is at least 16.
        updateRimPass(terrainRimPass, minecraft, RimLightConfig.ENABLED.get() && terrainDepthReady, 0, Math.max(minecraft.f_91063_.m_172790_(), 16.0F));
        updateRimPass(entityRimPass, minecraft, RimLightConfig.ENABLED.get() && entityDepthReady, 1, Math.max(minecraft.f_91063_.m_172790_(), 16.0F));
    }

    private static void updateRimPass(PostPass pass, Minecraft minecraft, boolean enabled, int mode, float far) {
        EffectInstance effect = pass.m_110074_();
        set4(effect, "RimData",
                enabled ? 1.0F : 0.0F,
                RimLightConfig.THICKNESS.get().floatValue(),
                RimLightConfig.STRENGTH.get().floatValue(),
                RimLightConfig.MAX_DISTANCE.get().floatValue());
        set4(effect, "RimColor",
                RimLightConfig.COLOR_RED.get().floatValue(),
                RimLightConfig.COLOR_GREEN.get().floatValue(),
                RimLightConfig.COLOR_BLUE.get().floatValue(),
                RimLightConfig.SCENE_COLOR_INFLUENCE.get().floatValue());
        // The third DepthData component is a fixed 0.05, not a config value.
        set4(effect, "DepthData",
                RimLightConfig.DEPTH_THRESHOLD.get().floatValue(),
                RimLightConfig.MAX_DISTANCE.get().floatValue(),
                0.05F,
                far);
        set(effect, "RimMode", mode);
    }

    private static void updateBloomUniforms() {
        // Example: bloom enabled but zero lights uploaded this frame gives 0, which turns extract,
        // blur and composite off together.
        float active = RimLightConfig.BLOOM_ENABLED.get() && activeLightCount > 0 ? 1.0F : 0.0F;
        set4(bloomExtractPass.m_110074_(), "BloomData",
                active,
                RimLightConfig.BLOOM_THRESHOLD.get().floatValue(),
                0.0F,
                0.0F);
        // The first two BlurData components give the blur direction: (1, 0) for horizontal and (0,
        // 1) for vertical. Both bloom levels use the same radius. The copy pass gets no uniforms.
        set4(bloomHorizontalPass.m_110074_(), "BlurData",
                1.0F, 0.0F, RimLightConfig.BLOOM_RADIUS.get().floatValue(), active);
        set4(bloomVerticalPass.m_110074_(), "BlurData",
                0.0F, 1.0F, RimLightConfig.BLOOM_RADIUS.get().floatValue(), active);
        set4(bloomWideHorizontalPass.m_110074_(), "BlurData",
                1.0F, 0.0F, RimLightConfig.BLOOM_RADIUS.get().floatValue(), active);
        set4(bloomWideVerticalPass.m_110074_(), "BlurData",
                0.0F, 1.0F, RimLightConfig.BLOOM_RADIUS.get().floatValue(), active);
        set4(bloomCompositePass.m_110074_(), "BloomData",
                active,
                RimLightConfig.BLOOM_STRENGTH.get().floatValue(),
                0.0F,
                0.0F);
    }

    private static float flag(ConfigValue<Boolean> value, boolean parent) {
        return parent && value.get() ? 1.0F : 0.0F;
    }

    /**
     * A name the shader does not declare looks up as null and is skipped silently. set4 behaves
     * the same way.
     */
    private static void set(EffectInstance effect, String name, float value) {
        Uniform uniform = effect.m_108952_(name);
        if (uniform != null) uniform.m_5985_(value);
    }

    private static void set4(EffectInstance effect, String name, float x, float y, float z, float w) {
        Uniform uniform = effect.m_108952_(name);
        if (uniform != null) uniform.m_5805_(x, y, z, w);
    }

    /**
     * Entering a different level drops all occlusion state and restarts the timing. dt is clamped
     * to 0.1 s. Example: a 50 ms frame gives 0.05, and a 500 ms hitch gives 0.1, so one hitch
     * cannot finish a fade.
     */
    private static float beginOcclusionFrame(ClientLevel level) {
        if (occlusionLevel != level) {
            OCCLUSION.clear();
            occlusionLevel = level;
            lastFrameNanos = 0L;
        }
        long now = System.nanoTime();
        float dt = lastFrameNanos == 0L ? 1.0F / 60.0F : Math.min((now - lastFrameNanos) / 1_000_000_000.0F, 0.1F);
        lastFrameNanos = now;
        return dt;
    }

    /**
     * The line-of-sight test runs at most once per game tick per light, while the fade advances
     * every frame. Example: a fade speed of 4 with dt 0.05 moves 0.2 per frame, so a newly visible
     * light reaches 1 after 5 frames.
     */
    private static float updateOcclusion(
            ClientLevel level,
            Entity player,
            Vec3 camera,
            ColoredLightSource light,
            float dt
    ) {
        OcclusionState state = OCCLUSION.computeIfAbsent(light.pos().m_121878_(), ignored -> new OcclusionState());
        if (state.lastCheckTick != level.m_46467_()) {
            state.lastCheckTick = level.m_46467_();
            // With world occlusion turned off, every light counts as visible and only the fade-in
            // applies.
            state.visible = !RimLightConfig.COLORED_LIGHT_WORLD_OCCLUSION.get() || hasLineOfSight(level, player, camera, light);
        }
        float target = state.visible ? 1.0F : 0.0F;
        float maxStep = RimLightConfig.COLORED_LIGHT_OCCLUSION_FADE_SPEED.get().floatValue() * dt;
        state.fade = state.fade < target ? Math.min(target, state.fade + maxStep) : Math.max(target, state.fade - maxStep);
        return state.fade;
    }

    /**
     * A light closer than 0.8 blocks is always visible. The ray stops short of the light by
     * min(0.65, distance/4) along the camera-to-light line. Example: at distance 2 it stops 0.5
     * short, and at distance 10 it stops 0.65 short. Hitting the light's own block still counts as
     * visible.
     */
    private static boolean hasLineOfSight(ClientLevel level, Entity player, Vec3 camera, ColoredLightSource light) {
        if (player == null) return true;
        Vec3 lightPos = Vec3.m_82512_(light.pos());
        Vec3 direction = lightPos.m_82546_(camera);
        double distance = direction.m_82553_();
        if (distance <= 0.8D) return true;
        Vec3 end = lightPos.m_82546_(direction.m_82490_(Math.min(0.65D, distance * 0.25D) / distance));
        BlockHitResult result = level.m_45547_(new ClipContext(
                camera,
                end,
                ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE,
                player
        ));
        return result.m_6662_() == HitResult.Type.MISS || result.m_82425_().equals(light.pos());
    }

    /**
     * Only sets the flag. ensure tears the chains down and rebuilds them on the next frame. close
     * below does the same.
     */
    static void reload() {
        reloadRequested = true;
    }

    static void close() {
        reloadRequested = true;
    }

    /**
     * Releases both chains and resets every pass and target reference, the size sentinel,
     * occlusion state, timing and flags. The null checks let it run when nothing is built.
     */
    private static void closeNow() {
        if (chain != null) chain.close();
        if (handChain != null) handChain.close();
        chain = null;
        handChain = null;
        coloredPass = null;
        coloredMaskPass = null;
        cartoonPass = null;
        terrainRimPass = null;
        entityRimPass = null;
        firstPersonRimPass = null;
        terrainDepth = null;
        entityDepth = null;
        bloomExtractPass = null;
        bloomHorizontalPass = null;
        bloomVerticalPass = null;
        bloomCopyPass = null;
        bloomWideHorizontalPass = null;
        bloomWideVerticalPass = null;
        bloomCompositePass = null;
        width = -1;
        height = -1;
        OCCLUSION.clear();
        occlusionLevel = null;
        lastFrameNanos = 0L;
        activeLightCount = 0;
        terrainDepthReady = false;
        entityDepthReady = false;
    }

    /**
     * lastCheckTick starts at Long.MIN_VALUE, so a new entry always runs its first line-of-sight
     * test. fade starts at 0, so new lights fade in.
     */
    private static final class OcclusionState {
        long lastCheckTick = Long.MIN_VALUE;
        boolean visible;
        float fade;
    }
}
