/*
 * Draws a client-side atmosphere layer: drifting haze discs and wind streaks, kept as motes in a
 * static list, plus procedural cloud layers that replace the vanilla clouds, and it recolors sky,
 * clouds, sunrise and fog in the extracted level state. tick moves, removes and spawns motes once
 * per client tick; extract edits colors and fog distances before drawing; collectSubmits queues
 * camera-relative triangles through one custom translucent pipeline. MOTES, lastLevel and the
 * seeded RANDOM are shared static state, and each entry point reads AtmosphereEngine.current() and
 * stops when the engine is disabled or the profile is null. Clouds hold no state between frames:
 * every puff is rebuilt from game time and a hash of its grid cell.
 */
package dev.symedor.client;

import com.mojang.blaze3d.PrimitiveTopology;
import com.mojang.blaze3d.pipeline.BlendFunction;
import com.mojang.blaze3d.pipeline.ColorTargetState;
import com.mojang.blaze3d.pipeline.DepthStencilState;
import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.platform.CompareOp;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import dev.symedor.api.AtmosphereProfile;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import net.fabricmc.fabric.api.client.rendering.v1.level.LevelExtractionContext;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderContext;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.BindGroupLayouts;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.rendertype.RenderSetup;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.state.level.LevelRenderState;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.util.ARGB;
import net.minecraft.util.Mth;
import net.minecraft.world.level.material.FogType;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;
import org.joml.Vector4f;

public final class AtmosphereRenderer {
    /**
     * Wedges per haze disc; each wedge is one triangle of three vertices, so a haze mote costs 30
     * vertices.
     */
    private static final int SOFT_DISC_SEGMENTS = 10;
    /**
     * Distance over which a puff fades out before the visible range ends; at visibleRange 300 a
     * puff 210 away gets (300-210)/180 = 0.5 before smoothing.
     */
    private static final double CLOUD_FADE_RANGE = 180.0;
    private static final double CLOUD_DETAIL_FADE_RANGE = 96.0;
    /**
     * A cloud cell repeats a 1600-tick cycle: it fades in over the first 240 ticks, stays full for
     * 1060 and fades out over the last 300.
     */
    private static final long CLOUD_LIFE_CYCLE_TICKS = 1600L;
    private static final long CLOUD_FADE_IN_TICKS = 240L;
    private static final long CLOUD_FADE_OUT_TICKS = 300L;
    /**
     * Fixed seed, so the spawn sequence repeats for the same sequence of calls.
     */
    private static final Random RANDOM = new Random(5500387462650745415L);
    /**
     * Haze and streak motes share this list; tick, spawn and clear change it, and the render
     * methods only read it.
     */
    private static final List<Mote> MOTES = new ArrayList<>();
    /**
     * One pipeline for every shape drawn here: position-color vertices, translucent blending,
     * plain triangle lists, no face culling and a GREATER_THAN_OR_EQUAL depth compare.
     */
    private static final RenderPipeline ATMOSPHERE_DEPTH_PIPELINE = RenderPipelines.register(
        RenderPipeline.builder(RenderPipelines.GLOBALS_SNIPPET)
            .withBindGroupLayout(BindGroupLayouts.MATRICES_PROJECTION)
            .withLocation(Identifier.fromNamespaceAndPath("symedor", "pipeline/atmosphere_depth"))
            .withVertexShader("core/position_color")
            .withFragmentShader("core/position_color")
            .withColorTargetState(new ColorTargetState(BlendFunction.TRANSLUCENT))
            .withVertexBinding(0, DefaultVertexFormat.POSITION_COLOR)
            .withPrimitiveTopology(PrimitiveTopology.TRIANGLES)
            .withDepthStencilState(new DepthStencilState(CompareOp.GREATER_THAN_OR_EQUAL, false))
            .withCull(false)
            .build()
    );
    private static final RenderType ATMOSPHERE_DEPTH = RenderType.create(
        "symedor_atmosphere_depth",
        RenderSetup.builder(ATMOSPHERE_DEPTH_PIPELINE).createRenderSetup()
    );
    /**
     * Level the current motes were spawned in; compared by reference so a world or dimension
     * switch drops them.
     */
    private static ClientLevel lastLevel;

    private AtmosphereRenderer() {}

    /**
     * Runs once per client tick: it resets motes when disabled or when the level changes, advances
     * them, and tops up haze and streaks toward their targets.
     */
    public static void tick(Minecraft minecraft) {
        if (!AtmosphereEngine.isEnabled() || minecraft.level == null || minecraft.player == null) {
            MOTES.clear();
            lastLevel = null;
            return;
        }

        // Motes keep world coordinates, so ones from a previous level would appear at wrong places
        // in the new one.
        if (lastLevel != minecraft.level) {
            MOTES.clear();
            lastLevel = minecraft.level;
        }

        AtmosphereProfile profile = AtmosphereEngine.current();
        // With no profile the motes neither age nor move until a profile returns.
        if (profile == null) {
            return;
        }

        // Wind direction turns 0.012 rad per game tick, a full turn about every 524 ticks; the z
        // part uses a different rate and an offset, so the direction wanders instead of tracing a
        // circle.
        double windAngle = minecraft.level.getGameTime() * 0.012;
        double windX = Math.cos(windAngle) * 0.045 * profile.windStrength() * AtmosphereConfig.WIND_STRENGTH.get().doubleValue();
        double windZ = Math.sin(windAngle * 0.73 + 1.4) * 0.045 * profile.windStrength() * AtmosphereConfig.WIND_STRENGTH.get().doubleValue();

        // An explicit iterator is needed because motes are removed while the list is walked.
        Iterator<Mote> iterator = MOTES.iterator();
        while (iterator.hasNext()) {
            Mote mote = iterator.next();
            mote.age++;
            // Motes leave when they reach their lifetime or drift into an unloaded chunk.
            if (mote.age >= mote.lifetime || !minecraft.level.hasChunkAt(BlockPos.containing(mote.x, mote.y, mote.z))) {
                iterator.remove();
                continue;
            }
            // A mote's own velocity is fixed at spawn; wind is added each tick on top, four times
            // for streaks and 0.35 times for haze.
            double windMultiplier = mote.streak ? 4.0 : 0.35;
            mote.x += mote.vx + windX * windMultiplier;
            mote.y += mote.vy;
            mote.z += mote.vz + windZ * windMultiplier;
        }

        // Under water, existing motes still age and move, but none are spawned.
        if (minecraft.player.isUnderWater()) {
            return;
        }

        // For example, a haze count of 40 at airHazeStrength 0.5 targets 20 haze motes.
        int hazeTarget = AtmosphereConfig.AIR_HAZE_ENABLED.get()
            ? Math.round(AtmosphereConfig.AIR_HAZE_COUNT.get().intValue() * profile.airHazeStrength())
            : 0;
        // At most one haze mote is spawned per tick; at airHazeStrength 0.5 the chance is 18%, so
        // filling 20 slots takes about 111 ticks on average.
        if (count(false) < hazeTarget && RANDOM.nextFloat() < 0.36F * profile.airHazeStrength()) {
            spawn(minecraft, false, windX, windZ);
        }

        int streakTarget = 0;
        // Streaks only have a target while the block above the player can see the sky; otherwise
        // the target is zero and current streaks die off by lifetime.
        boolean exposedToSky = minecraft.level.canSeeSky(minecraft.player.blockPosition().above());
        if (AtmosphereConfig.WIND_ENABLED.get() && exposedToSky) {
            // Wind strength is capped at 1.5, so a streak count of 20 at strength 2 targets 20 ×
            // 1.5 × 0.6 = 18.
            streakTarget = Math.round(
                AtmosphereConfig.WIND_STREAK_COUNT.get().intValue()
                    * Math.min(profile.windStrength(), 1.5F)
                    * 0.6F
            );
        }
        int currentStreakCount = count(true);
        if (currentStreakCount >= streakTarget) {
            return;
        }
        if (RANDOM.nextFloat() < 0.18F * profile.windStrength()) {
            // One or two streaks (28% chance of two), never past the target: at 17 of 18, only the
            // first of a burst spawns.
            int bursts = 1 + (RANDOM.nextFloat() < 0.28F ? 1 : 0);
            for (int i = 0; i < bursts && currentStreakCount + i < streakTarget; i++) {
                spawn(minecraft, true, windX, windZ);
            }
        }
    }

    /**
     * Rewrites colors and fog distances in the extracted render state before the frame is drawn;
     * unlike collectSubmits it also runs while a shader pack is active.
     */
    public static void extract(LevelExtractionContext context) {
        AtmosphereProfile profile = AtmosphereEngine.current();
        if (!AtmosphereEngine.isEnabled() || profile == null) {
            return;
        }

        LevelRenderState levelState = context.levelState();

        Vec3 sky = AtmosphereEngine.applySkyColor(AtmosphereEngine.rgb(levelState.skyRenderState.skyColor));
        // The mask removes the alpha byte, so the sky color is stored as bare RGB.
        levelState.skyRenderState.skyColor = AtmosphereEngine.argb(sky, 0xff) & 0x00ffffff;

        Vec3 cloud = AtmosphereEngine.applyCloudColor(AtmosphereEngine.rgb(levelState.cloudColor));
        // Cloud color keeps the alpha that was already there.
        levelState.cloudColor = AtmosphereEngine.argb(cloud, ARGB.alpha(levelState.cloudColor));

        int originalSunrise = levelState.skyRenderState.sunriseAndSunsetColor;
        // A zero value means no sunrise or sunset glow, and it is left zero so none is added.
        if (originalSunrise != 0) {
            float[] replacement = AtmosphereEngine.applySunriseColor(new float[]{
                ARGB.red(originalSunrise) / 255f,
                ARGB.green(originalSunrise) / 255f,
                ARGB.blue(originalSunrise) / 255f,
                ARGB.alpha(originalSunrise) / 255f
            });
            // ARGB.color takes alpha first, while the replacement array is ordered red, green,
            // blue, alpha.
            levelState.skyRenderState.sunriseAndSunsetColor = ARGB.color(
                Math.round(replacement[3] * 255f),
                Math.round(replacement[0] * 255f),
                Math.round(replacement[1] * 255f),
                Math.round(replacement[2] * 255f)
            );
        }

        // Fog is only adjusted when the camera is not in water, lava or another special fog type.
        if (AtmosphereConfig.FOG_ENABLED.get() && levelState.cameraRenderState.fogType == FogType.NONE) {
            Vec3 originalFog = new Vec3(
                levelState.cameraRenderState.fogData.color.x,
                levelState.cameraRenderState.fogData.color.y,
                levelState.cameraRenderState.fogData.color.z
            );
            Vec3 fog = AtmosphereEngine.mix(
                originalFog,
                profile.fogColor(),
                AtmosphereConfig.FOG_COLOR_STRENGTH.get().doubleValue()
            );
            levelState.cameraRenderState.fogData.color = new Vector4f(
                (float) fog.x,
                (float) fog.y,
                (float) fog.z,
                levelState.cameraRenderState.fogData.color.w
            );
            // Density divides both distances, so a density of 2 halves them and brings the fog
            // closer.
            float density = AtmosphereConfig.FOG_DENSITY.get().floatValue();
            float fogEnd = Math.max(
                4.0F,
                levelState.cameraRenderState.fogData.environmentalEnd
                    * profile.fogEndScale() / density
            );
            // Start is held between -8 and one block before the end, so it stays below the end;
            // with end 4 and a scaled start of 10, start becomes 3.
            float fogStart = Mth.clamp(
                levelState.cameraRenderState.fogData.environmentalStart
                    * profile.fogStartScale() / density,
                -8.0F,
                fogEnd - 1.0F
            );
            levelState.cameraRenderState.fogData.environmentalStart = fogStart;
            levelState.cameraRenderState.fogData.environmentalEnd = fogEnd;
        }
    }

    /**
     * Queues the cloud layers and the haze and streak motes as custom geometry; the lambdas run
     * later, holding the camera position and profile captured here.
     */
    public static void collectSubmits(LevelRenderContext context) {
        AtmosphereProfile profile = AtmosphereEngine.current();
        Minecraft minecraft = Minecraft.getInstance();
        if (ShaderPackCompatibility.isShaderPackActive() || !AtmosphereEngine.isEnabled() || profile == null || minecraft.level == null) {
            return;
        }

        // Every vertex is emitted relative to this camera position.
        Vec3 cameraPos = context.levelState().cameraRenderState.pos;
        PoseStack poseStack = context.poseStack();
        if (replacesVanillaClouds()) {
            float cloudHeight = context.levelState().cloudHeight;
            // Clouds are skipped when the reported cloud height is not finite or lies below -128.
            if (Float.isFinite(cloudHeight) && cloudHeight >= -128.0F) {
                // The cloud range is capped at 90% of the far plane, so puffs fade out before the
                // far plane would cut them off.
                double visibleRange = Math.min(
                    AtmosphereConfig.CUSTOM_CLOUD_DISTANCE.get().doubleValue(),
                    context.levelState().cameraRenderState.depthFar * 0.9
                );
                context.submitNodeCollector().submitCustomGeometry(
                    poseStack,
                    ATMOSPHERE_DEPTH,
                    (pose, consumer) -> {
                        // The base layer sits 2 blocks above the vanilla cloud height; the
                        // optional layers at +24 and +46 are paler and at 68% and 42% opacity, and
                        // their phase values give them their own cell pattern and drift.
                        renderCloudLayer(consumer, pose, profile.cloudColor(), cameraPos, cloudHeight + 2.0,
                            AtmosphereConfig.CUSTOM_CLOUD_OPACITY.get().floatValue(), 0, visibleRange);
                        if (AtmosphereConfig.SECOND_CLOUD_LAYER.get()) {
                            renderCloudLayer(consumer, pose, AtmosphereEngine.mix(profile.cloudColor(), new Vec3(1.0, 1.0, 1.0), 0.18),
                                cameraPos, cloudHeight + 24.0, AtmosphereConfig.CUSTOM_CLOUD_OPACITY.get().floatValue() * 0.68F, 0x23D8, visibleRange);
                            renderCloudLayer(consumer, pose, AtmosphereEngine.mix(profile.cloudColor(), new Vec3(1.0, 1.0, 1.0), 0.3),
                                cameraPos, cloudHeight + 46.0, AtmosphereConfig.CUSTOM_CLOUD_OPACITY.get().floatValue() * 0.42F, 0x5679, visibleRange);
                        }
                    }
                );
            }
        }
        // The cloud geometry above is already queued, so returning here only skips the motes.
        if (MOTES.isEmpty()) {
            return;
        }
        var cameraOrientation = context.levelState().cameraRenderState.orientation;
        // Camera right and up axes in world space, so haze discs are built facing the camera.
        Vector3f rightVector = new Vector3f(1.0F, 0.0F, 0.0F).rotate(cameraOrientation);
        Vector3f upVector = new Vector3f(0.0F, 1.0F, 0.0F).rotate(cameraOrientation);
        Vec3 right = new Vec3(rightVector.x, rightVector.y, rightVector.z);
        Vec3 up = new Vec3(upVector.x, upVector.y, upVector.z);
        context.submitNodeCollector().submitCustomGeometry(
            poseStack,
            ATMOSPHERE_DEPTH,
            (pose, consumer) -> {
                renderSoftHaze(consumer, pose, profile, right, up, cameraPos);
                renderWindStreaks(consumer, pose, profile, cameraPos);
            }
        );
    }

    /**
     * Called from outside to reset the same state that tick clears when atmosphere is disabled.
     */
    public static void clear() {
        MOTES.clear();
        lastLevel = null;
    }

    /**
     * True only when atmosphere, clouds and custom clouds are all enabled and the current
     * dimension has skylight.
     */
    public static boolean replacesVanillaClouds() {
        Minecraft minecraft = Minecraft.getInstance();
        return AtmosphereEngine.isEnabled()
                && AtmosphereConfig.CLOUDS_ENABLED.get()
                && AtmosphereConfig.CUSTOM_CLOUDS_ENABLED.get()
                && minecraft.level != null
                && minecraft.level.dimensionType().hasSkyLight();
    }

    /**
     * Each haze mote is a camera-facing disc whose alpha fades with its life and with distance.
     */
    private static void renderSoftHaze(VertexConsumer consumer, PoseStack.Pose pose, AtmosphereProfile profile, Vec3 right, Vec3 up, Vec3 cameraPos) {
        if (!AtmosphereConfig.AIR_HAZE_ENABLED.get() || count(false) == 0) {
            return;
        }

        Vec3 hazeColor = profile.hazeColor();
        float baseHazeAlpha = AtmosphereConfig.AIR_HAZE_ALPHA.get().floatValue() * profile.airHazeStrength();

        for (Mote mote : MOTES) {
            if (mote.streak) {
                continue;
            }
            float life = lifeFade(mote);
            Vec3 center = new Vec3(mote.x, mote.y, mote.z);
            double distance = cameraPos.distanceTo(center);
            // Haze is invisible within 5 blocks and full from 17; at distance 11 nearFade is 0.5,
            // and farFade falls from 1 at 50 blocks to 0 at 68.
            float nearFade = Mth.clamp((float) ((distance - 5.0) / 12.0), 0.0F, 1.0F);
            float farFade = Mth.clamp((float) ((68.0 - distance) / 18.0), 0.0F, 1.0F);
            // Summed alpha per disc is capped at 0.24, so dense haze never turns opaque.
            float alpha = Mth.clamp(baseHazeAlpha * life * (nearFade * farFade), 0.0F, 0.24F);
            if (alpha <= 0.001F) {
                continue;
            }

            // The center vertex carries the alpha and the rim vertices carry zero, so the color
            // blend gives each disc a soft edge; the center is emitted again for each wedge
            // because the pipeline draws separate triangles.
            for (int segment = 0; segment < SOFT_DISC_SEGMENTS; segment++) {
                double firstAngle = Math.PI * 2.0 * segment / SOFT_DISC_SEGMENTS;
                double secondAngle = Math.PI * 2.0 * (segment + 1) / SOFT_DISC_SEGMENTS;
                Vec3 firstEdge = center.add(right.scale(Math.cos(firstAngle) * mote.size)).add(up.scale(Math.sin(firstAngle) * mote.size));
                Vec3 secondEdge = center.add(right.scale(Math.cos(secondAngle) * mote.size)).add(up.scale(Math.sin(secondAngle) * mote.size));

                colorVertex(consumer, pose, center.x - cameraPos.x, center.y - cameraPos.y, center.z - cameraPos.z, hazeColor, alpha);
                colorVertex(consumer, pose, firstEdge.x - cameraPos.x, firstEdge.y - cameraPos.y, firstEdge.z - cameraPos.z, hazeColor, 0.0F);
                colorVertex(consumer, pose, secondEdge.x - cameraPos.x, secondEdge.y - cameraPos.y, secondEdge.z - cameraPos.z, hazeColor, 0.0F);
            }
        }
    }

    /**
     * Draws one layer of puffs on a 68-block grid that drifts with game time; each puff is found
     * again from its cell index and phase, so it keeps its shape while it moves.
     */
    private static void renderCloudLayer(VertexConsumer consumer, PoseStack.Pose pose, Vec3 color, Vec3 cameraPos,
                                         double height, float alpha, int phase, double visibleRange) {
        if (alpha <= 0.001F || visibleRange <= 0.0) {
            return;
        }

        double spacing = 68.0;
        long gameTime = Minecraft.getInstance().level.getGameTime();
        float rainLevel = Minecraft.getInstance().level.getRainLevel(1.0F);
        float thunderLevel = Minecraft.getInstance().level.getThunderLevel(1.0F);
        // Rain counts more than thunder: full rain alone gives 0.78, and full rain and thunder
        // give 1.1, clamped to 1.
        float stormDensity = Mth.clamp(rainLevel * 0.78F + thunderLevel * 0.32F, 0.0F, 1.0F);
        double cloudTime = gameTime * AtmosphereConfig.CUSTOM_CLOUD_SPEED.get().doubleValue();
        // Phase 0 drifts at full speed along x, phase 0x23D8 drifts the other way at 0.62, and any
        // other phase drifts at 0.78; z speed is 0.071 for 0x23D8 and 0.043 otherwise.
        double flowScale = phase == 0 ? 1.0 : (phase == 0x23D8 ? -0.62 : 0.78);
        double xOffset = cloudTime * 0.115 * flowScale;
        double zOffset = cloudTime * (phase == 0x23D8 ? 0.071 : 0.043);
        long cellXStart = Mth.floor((cameraPos.x + xOffset) / spacing);
        long cellZStart = Mth.floor((cameraPos.z + zOffset) / spacing);
        // Cells to scan on each side; at visibleRange 300 this is ceil(351/68) = 6, a 13 × 13
        // grid.
        int radius = Mth.ceil((visibleRange + spacing * 0.75) / spacing);
        // Detailed cubes are limited to 55% of the visible range at most.
        double detailDistance = Math.min(AtmosphereConfig.CUSTOM_CLOUD_DETAIL_DISTANCE.get().doubleValue(), visibleRange * 0.55);

        for (int zOff = -radius; zOff <= radius; zOff++) {
            for (int xOff = -radius; xOff <= radius; xOff++) {
                long cellX = cellXStart + xOff;
                long cellZ = cellZStart + zOff;
                long hash = mixHash(cellX, cellZ, phase);
                // One cell in eight only appears when the weather gets stormy.
                float spawnWeight = ((hash & 7L) == 0L)
                    ? smoothStep(Mth.clamp((stormDensity - 0.12F) / 0.68F, 0.0F, 1.0F))
                    : 1.0F;
                // For storm-only cells, stormDensity 0.46 gives (0.46-0.12)/0.68 = 0.5, smoothed
                // to 0.5.
                if (spawnWeight <= 0.001F) {
                    continue;
                }

                // Puff centers move up to ±16.3 blocks (0.24 of a cell) from the cell corner so
                // the grid does not show.
                double jitterX = (((hash >>> 8) & 0xffL) / 255.0 - 0.5) * spacing * 0.48;
                double jitterZ = (((hash >>> 16) & 0xffL) / 255.0 - 0.5) * spacing * 0.48;
                double stormExpansion = 1.0 + stormDensity * 0.24;
                // Bits from the hash vary the base radius above 25 blocks, and storms widen it by
                // up to 24%; the z radius is 0.55 to about 0.93 of the x radius.
                double baseRadiusX = (25.0 + ((hash >>> 24) & 0x17L)) * stormExpansion;
                double baseRadiusZ = baseRadiusX * (0.55 + (((hash >>> 32) & 0x1fL) / 82.0));
                double worldX = cellX * spacing - xOffset + jitterX;
                double worldZ = cellZ * spacing - zOffset + jitterZ;
                double distance = Math.sqrt(Mth.square(worldX - cameraPos.x) + Mth.square(worldZ - cameraPos.z));
                // Puffs more than 52 blocks beyond the range are skipped before any fading is
                // computed.
                if (distance > visibleRange + 52.0) {
                    continue;
                }
                float distanceFade = smoothStep(Mth.clamp(
                    (float) ((visibleRange - distance) / CLOUD_FADE_RANGE),
                    0.0F,
                    1.0F
                ));
                // Storms raise opacity by up to 42%; the total may pass 1 here, and colorVertex
                // clamps it.
                float puffAlpha = alpha * (1.0F + stormDensity * 0.42F) * distanceFade * cloudLifeFade(gameTime, hash)
                    * spawnWeight;
                if (puffAlpha <= 0.001F) {
                    continue;
                }
                float detailAlpha = smoothStep(Mth.clamp(
                    (float) ((detailDistance - distance) / CLOUD_DETAIL_FADE_RANGE),
                    0.0F,
                    1.0F
                ));
                if (detailAlpha > 0.001F) {
                    // Between 8 and 15 cubes per puff, with up to 4 more at full storm density.
                    int cubes = 8 + (int) ((hash >>> 41) & 7L) + Math.round(stormDensity * 4.0F);
                    for (int cube = 0; cube < cubes; cube++) {
                        // Each cube has its own hash from cell and cube index; phase + 313 keeps
                        // it apart from the cell hash of the same phase.
                        long cubeHash = mixHash(cellX * 13 + cube, cellZ * 19 - cube, phase + 313);
                        // Cubes are spaced evenly around the puff with up to 0.82 rad of jitter,
                        // and placed within 74% of its radii.
                        double angle = (Math.PI * 2.0 * cube / cubes) + hashUnit(cubeHash, 2) * 0.82;
                        double ring = hashUnit(cubeHash, 11) * 0.74;
                        double cubeX = worldX + Math.cos(angle) * baseRadiusX * ring;
                        double cubeZ = worldZ + Math.sin(angle) * baseRadiusZ * ring;
                        double cubeSizeX = 9.0 + hashUnit(cubeHash, 20) * 12.0;
                        double cubeSizeZ = 9.0 + hashUnit(cubeHash, 29) * 14.0;
                        // Cubes cycle through three height tiers 2.8 blocks apart, so puffs have
                        // stacked tops.
                        int tier = cube % 3;
                        double cubeSizeY = 3.8 + hashUnit(cubeHash, 38) * 4.2;
                        double cubeY = height + tier * 2.8 + hashUnit(cubeHash, 47) * 1.6;
                        float cubeAlpha = puffAlpha * detailAlpha * (0.46F + (float) hashUnit(cubeHash, 53) * 0.24F);
                        Vec3 cubeColor = AtmosphereEngine.mix(color, new Vec3(1.0, 1.0, 1.0), hashUnit(cubeHash, 7) * 0.16);
                        renderCloudCube(consumer, pose, cubeColor, cameraPos, cubeX, cubeY, cubeZ,
                            cubeSizeX, cubeSizeY, cubeSizeZ, cubeAlpha);
                    }
                }
                // The flat base slab is drawn even where detail has faded, so a far puff remains
                // as a single box.
                renderCloudCube(consumer, pose, color, cameraPos, worldX, height + 1.4, worldZ,
                    baseRadiusX * 0.72, 5.2, baseRadiusZ * 0.78, puffAlpha * 0.56F);
            }
        }
    }

    /**
     * The hash offsets each cell's cycle, so cells do not fade together; a local time of 120 gives
     * smoothStep(0.5) = 0.5, and 1450 gives (1600-1450)/300 = 0.5, also 0.5.
     */
    private static float cloudLifeFade(long gameTime, long hash) {
        long variant = Math.floorMod(hash >>> 1, CLOUD_LIFE_CYCLE_TICKS);
        long localTime = Math.floorMod(Math.floorMod(gameTime, CLOUD_LIFE_CYCLE_TICKS) + variant, CLOUD_LIFE_CYCLE_TICKS);
        if (localTime < CLOUD_FADE_IN_TICKS) {
            return smoothStep(localTime / (float) CLOUD_FADE_IN_TICKS);
        }
        long fadeOutStart = CLOUD_LIFE_CYCLE_TICKS - CLOUD_FADE_OUT_TICKS;
        if (localTime >= fadeOutStart) {
            return smoothStep((CLOUD_LIFE_CYCLE_TICKS - localTime) / (float) CLOUD_FADE_OUT_TICKS);
        }
        return 1.0F;
    }

    /**
     * Hermite curve 3t² - 2t³ on the clamped input; 0.25 maps to 0.15625, and 0 and 1 map to
     * themselves.
     */
    private static float smoothStep(float value) {
        float clamped = Mth.clamp(value, 0.0F, 1.0F);
        return clamped * clamped * (3.0F - 2.0F * clamped);
    }

    /**
     * Emits an axis-aligned box as six faces of two triangles each, 36 vertices, with corners
     * relative to the camera.
     */
    private static void renderCloudCube(VertexConsumer consumer, PoseStack.Pose pose, Vec3 color, Vec3 cameraPos,
                                        double centerX, double centerY, double centerZ, double sizeX, double sizeY, double sizeZ, float alpha) {
        double minX = centerX - sizeX * 0.5 - cameraPos.x;
        double maxX = centerX + sizeX * 0.5 - cameraPos.x;
        double minY = centerY - sizeY * 0.5 - cameraPos.y;
        double maxY = centerY + sizeY * 0.5 - cameraPos.y;
        double minZ = centerZ - sizeZ * 0.5 - cameraPos.z;
        double maxZ = centerZ + sizeZ * 0.5 - cameraPos.z;
        ClientLevel level = Minecraft.getInstance().level;
        // Twilight tints the bottom face by up to 58% and the sides by up to 24%, while the top
        // stays a paler version of the base color.
        float twilight = level == null ? 0.0F : AtmosphereEngine.twilight(level);
        Vec3 topColor = AtmosphereEngine.mix(color, new Vec3(1.0, 1.0, 1.0), 0.12);
        Vec3 sideColor = AtmosphereEngine.scale(color, 0.86);
        Vec3 bottomColor = AtmosphereEngine.scale(color, 0.68);
        if (level != null && twilight > 0.001F) {
            Vec3 twilightColor = AtmosphereEngine.twilightColor(level);
            bottomColor = AtmosphereEngine.mix(bottomColor, twilightColor, twilight * 0.58F);
            sideColor = AtmosphereEngine.mix(sideColor, twilightColor, twilight * 0.24F);
        }

        renderCloudQuad(consumer, pose, topColor, alpha, minX, maxY, minZ, minX, maxY, maxZ, maxX, maxY, maxZ, maxX, maxY, minZ);
        renderCloudQuad(consumer, pose, bottomColor, alpha, minX, minY, maxZ, minX, minY, minZ, maxX, minY, minZ, maxX, minY, maxZ);
        renderCloudQuad(consumer, pose, sideColor, alpha, minX, minY, minZ, minX, maxY, minZ, maxX, maxY, minZ, maxX, minY, minZ);
        renderCloudQuad(consumer, pose, sideColor, alpha, maxX, minY, maxZ, maxX, maxY, maxZ, minX, maxY, maxZ, minX, minY, maxZ);
        renderCloudQuad(consumer, pose, sideColor, alpha, minX, minY, maxZ, minX, maxY, maxZ, minX, maxY, minZ, minX, minY, minZ);
        renderCloudQuad(consumer, pose, sideColor, alpha, maxX, minY, minZ, maxX, maxY, minZ, maxX, maxY, maxZ, maxX, minY, maxZ);
    }

    /**
     * Splits quad 0-1-2-3 into triangles 0-1-2 and 0-2-3, since the pipeline draws triangle lists.
     */
    private static void renderCloudQuad(VertexConsumer consumer, PoseStack.Pose pose, Vec3 color, float alpha,
                                        double x0, double y0, double z0, double x1, double y1, double z1,
                                        double x2, double y2, double z2, double x3, double y3, double z3) {
        colorVertex(consumer, pose, x0, y0, z0, color, alpha);
        colorVertex(consumer, pose, x1, y1, z1, color, alpha);
        colorVertex(consumer, pose, x2, y2, z2, color, alpha);
        colorVertex(consumer, pose, x0, y0, z0, color, alpha);
        colorVertex(consumer, pose, x2, y2, z2, color, alpha);
        colorVertex(consumer, pose, x3, y3, z3, color, alpha);
    }

    /**
     * Each streak is a thin diamond ribbon along its velocity, turned toward the camera, with
     * transparent tips.
     */
    private static void renderWindStreaks(VertexConsumer consumer, PoseStack.Pose pose, AtmosphereProfile profile, Vec3 cameraPos) {
        if (!AtmosphereConfig.WIND_ENABLED.get() || count(true) == 0) {
            return;
        }

        Vec3 color = AtmosphereEngine.mix(profile.hazeColor(), profile.cloudColor(), 0.58);
        float baseAlpha = AtmosphereConfig.WIND_STREAK_ALPHA.get().floatValue();
        for (Mote mote : MOTES) {
            if (!mote.streak) {
                continue;
            }
            Vec3 center = new Vec3(mote.x, mote.y, mote.z);
            Vec3 viewDirection = center.subtract(cameraPos);
            Vec3 velocity = new Vec3(mote.vx, mote.vy, mote.vz);
            // Near-zero velocity or a streak at the camera's position has no usable direction, so
            // it is skipped.
            if (velocity.lengthSqr() < 1.0e-5 || viewDirection.lengthSqr() < 1.0e-5) {
                continue;
            }
            velocity = velocity.normalize();
            // The cross product is perpendicular to both the motion and the line of sight, so the
            // ribbon faces the camera; it vanishes when looking straight along the motion, hence
            // the second check.
            Vec3 ribbonSide = velocity.cross(viewDirection.normalize());
            if (ribbonSide.lengthSqr() < 1.0e-5) {
                continue;
            }
            // The ribbon is 0.075 × size wide on each side of the center and 2 × size long from
            // head to tail.
            ribbonSide = ribbonSide.normalize().scale(mote.size * 0.075);

            Vec3 along = velocity.scale(mote.size);
            Vec3 head = center.subtract(along);
            Vec3 tail = center.add(along);
            Vec3 left = center.subtract(ribbonSide);
            Vec3 right = center.add(ribbonSide);
            float life = lifeFade(mote);
            float centerAlpha = baseAlpha * life;

            // Two triangles, head-left-right and tail-right-left, form the diamond; the tips get
            // zero alpha and the side points carry the life-faded alpha.
            colorVertex(consumer, pose, head.x - cameraPos.x, head.y - cameraPos.y, head.z - cameraPos.z, color, 0.0F);
            colorVertex(consumer, pose, left.x - cameraPos.x, left.y - cameraPos.y, left.z - cameraPos.z, color, centerAlpha);
            colorVertex(consumer, pose, right.x - cameraPos.x, right.y - cameraPos.y, right.z - cameraPos.z, color, centerAlpha);
            colorVertex(consumer, pose, tail.x - cameraPos.x, tail.y - cameraPos.y, tail.z - cameraPos.z, color, 0.0F);
            colorVertex(consumer, pose, right.x - cameraPos.x, right.y - cameraPos.y, right.z - cameraPos.z, color, centerAlpha);
            colorVertex(consumer, pose, left.x - cameraPos.x, left.y - cameraPos.y, left.z - cameraPos.z, color, centerAlpha);
        }
    }

    /**
     * Places a mote on a random ring around the player's eyes: haze 10 to 60 blocks out and ±8
     * vertically, streaks 14 to 56 out and ±10 vertically.
     */
    private static void spawn(Minecraft minecraft, boolean streak, double windX, double windZ) {
        Vec3 center = minecraft.player.getEyePosition();
        double direction = RANDOM.nextDouble() * Math.PI * 2.0;
        double distance = streak ? 14.0 + RANDOM.nextDouble() * 42.0 : 10.0 + RANDOM.nextDouble() * 50.0;
        double x = center.x + Math.cos(direction) * distance;
        double z = center.z + Math.sin(direction) * distance;
        double y = center.y + (RANDOM.nextDouble() - 0.5) * (streak ? 20.0 : 16.0);
        if (streak) {
            double streakSpeed = 0.32 + RANDOM.nextDouble() * 0.25;
            // The fixed +0.05 x and +0.025 z bias keeps streaks moving when the wind is near zero;
            // the fallback covers the rare case where the bias cancels the wind.
            Vec3 travel = new Vec3(windX + 0.05, (RANDOM.nextDouble() - 0.5) * 0.025, windZ + 0.025);
            if (travel.lengthSqr() < 1.0e-5) {
                travel = new Vec3(1.0, 0.0, 0.2);
            }
            travel = travel.normalize().scale(streakSpeed);
            // Streaks travel 0.32 to 0.57 blocks per tick, are 2.2 to 6 blocks long and last 22 to
            // 45 ticks.
            MOTES.add(new Mote(x, y, z, travel.x, travel.y, travel.z, 2.2F + RANDOM.nextFloat() * 3.8F, 22 + RANDOM.nextInt(24), true));
        } else {
            // Haze drifts at 12% of the wind with a tiny vertical wobble, is 0.65 to 1.35 times
            // the configured size and lasts 100 to 199 ticks.
            MOTES.add(new Mote(x, y, z, windX * 0.12, (RANDOM.nextDouble() - 0.5) * 0.0025, windZ * 0.12,
                AtmosphereConfig.AIR_HAZE_SIZE.get().floatValue() * (0.65F + RANDOM.nextFloat() * 0.7F), 100 + RANDOM.nextInt(100), false));
        }
    }

    /**
     * Linear scan of all motes; tick and both render methods call it every tick or frame.
     */
    private static int count(boolean streak) {
        int result = 0;
        for (Mote mote : MOTES) {
            if (mote.streak == streak) {
                result++;
            }
        }
        return result;
    }

    /**
     * Sine over the life span: zero at spawn and at death, full at the midpoint; age 25 of 100
     * gives sin(π/4) ≈ 0.71.
     */
    private static float lifeFade(Mote mote) {
        float age = (float) mote.age / mote.lifetime;
        return Mth.sin(Mth.clamp(age, 0.0F, 1.0F) * (float) Math.PI);
    }

    /**
     * Mixes cell coordinates and phase into 64 scattered bits with shift-xor-multiply rounds; long
     * overflow wraps, and callers take separate bit ranges as independent random values.
     */
    private static long mixHash(long x, long z, int phase) {
        long value = x * 341873128712L + z * 132897987541L + phase * 2654435769L;
        value ^= value >>> 30;
        value *= -4658895280553007687L;
        value ^= value >>> 27;
        value *= -7723592293110705685L;
        return value ^ (value >>> 31);
    }

    /**
     * Reads 9 bits starting at shift and maps them to 0..1 in steps of 1/511; the largest shift
     * used, 53, still fits inside the 64 bits.
     */
    private static double hashUnit(long hash, int shift) {
        return ((hash >>> shift) & 0x1ffL) / 511.0;
    }

    /**
     * Clamps color and alpha to 0..1 and narrows coordinates to float, which stays precise because
     * callers pass camera-relative values.
     */
    private static void colorVertex(VertexConsumer consumer, PoseStack.Pose pose,
                                    double x, double y, double z, Vec3 color, float alpha) {
        consumer.addVertex(pose, (float) x, (float) y, (float) z)
            .setColor(
                (float) Mth.clamp(color.x, 0.0, 1.0),
                (float) Mth.clamp(color.y, 0.0, 1.0),
                (float) Mth.clamp(color.z, 0.0, 1.0),
                Mth.clamp(alpha, 0.0F, 1.0F)
            );
    }

    /**
     * A haze or streak particle: its position is moved by tick, while its velocity, size, lifetime
     * and kind are fixed at spawn.
     */
    private static final class Mote {
        private double x;
        private double y;
        private double z;
        private final double vx;
        private final double vy;
        private final double vz;
        private final float size;
        private final int lifetime;
        private final boolean streak;
        private int age;

        private Mote(double x, double y, double z, double vx, double vy, double vz, float size, int lifetime, boolean streak) {
            this.x = x;
            this.y = y;
            this.z = z;
            this.vx = vx;
            this.vy = vy;
            this.vz = vz;
            this.size = size;
            this.lifetime = lifetime;
            this.streak = streak;
        }
    }
}
