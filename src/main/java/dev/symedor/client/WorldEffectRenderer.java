/*
 * Simulates and draws client-side atmosphere and cartoon effects as alpha-blended triangles. tick
 * runs once per client tick and does the updates. It ages, moves and spawns motes around the
 * camera. When cartoon effects are enabled it also extends projectile trails, spawns sparks near
 * coloured light sources and scans one block layer per tick for ore and glow accents. render runs
 * for a level render stage event and reads that same static state to emit cloud layers, motes,
 * trails, sparks, night glows and ore outlines. All state is static and shared, and clear() drops
 * it whenever the level instance changes or a shader pack becomes active.
 */
package dev.symedor.client;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;

import dev.symedor.api.AtmosphereProfile;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.BlockPos;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.BushBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.common.Tags;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Client-side renderer for atmosphere and cartoon world effects.
 */
final class WorldEffectRenderer {
    /**
     * Fixed seeds make spawn patterns repeat between runs. Because the two effect families use
     * separate generators, draws for one family never shift the sequence the other sees.
     */
    private static final Random ATMOSPHERE_RANDOM = new Random(5500387462650745415L);
    private static final Random CARTOON_RANDOM = new Random(5500387462751012680L);
    private static final List<Mote> MOTES = new ArrayList<>();
    private static final Map<UUID, Trail> TRAILS = new HashMap<>();
    private static final List<Spark> SPARKS = new ArrayList<>();
    /**
     * Both accent maps are keyed by the long from pos.m_121878_(). horizontalDistance unpacks that
     * key into x and z for pruning.
     */
    private static final Map<Long, BlockAccent> ORES = new HashMap<>();
    private static final Map<Long, BlockAccent> NIGHT_GLOWS = new HashMap<>();
    /**
     * Holds the level instance from the previous tick. tick compares it by reference, so a new
     * instance wipes every effect tied to the old positions.
     */
    private static ClientLevel lastLevel;
    /**
     * Grows by one per scanned tick. floorMod keeps the layer offset in 0..20 even after int
     * overflow turns the counter negative.
     */
    private static int scanY;

    private WorldEffectRenderer() {}

    static void tick(Minecraft minecraft) {
        // If any required object is missing or a shader pack is active, everything is reset,
        // including lastLevel. The next valid tick then starts from empty state.
        if (minecraft.f_91073_ == null
                || minecraft.f_91074_ == null
                || ShaderPackCompatibility.isShaderPackActive()) {
            clear();
            return;
        }
        if (lastLevel != minecraft.f_91073_) {
            clear();
            lastLevel = minecraft.f_91073_;
        }
        tickAtmosphere(minecraft);
        // Disabling cartoon effects drops trails, sparks and accents but keeps the motes and
        // scanY. Re-enabling resumes the scan at whatever layer the counter points to.
        if (CartoonEffectsConfig.ENABLED.get()) {
            updateTrails(minecraft.f_91073_);
            updateSparks(minecraft.f_91073_, minecraft.f_91074_.m_20182_());
            scanBlockSlice(minecraft.f_91073_, minecraft.f_91074_.m_20183_());
        } else {
            TRAILS.clear();
            SPARKS.clear();
            ORES.clear();
            NIGHT_GLOWS.clear();
        }
    }

    /**
     * Ages and moves every mote first, then adds at most one haze mote and up to two wind streaks
     * per tick, and only while the per-type counts are below their targets.
     */
    private static void tickAtmosphere(Minecraft minecraft) {
        AtmosphereProfile profile = AtmosphereEngine.current();
        if (!AtmosphereEngine.isEnabled() || profile == null) {
            MOTES.clear();
            return;
        }
        // The wind direction wanders because X and Z use different rates and a phase offset. Each
        // component lies within ±0.045 × profile strength × config strength; with both strengths
        // at 1 that is ±0.045 blocks per tick.
        double windPhase = minecraft.f_91073_.m_46467_() * 0.012D;
        double macroWindX = Math.cos(windPhase) * 0.045D
                * profile.windStrength()
                * AtmosphereConfig.WIND_STRENGTH.get();
        double macroWindZ = Math.sin(windPhase * 0.73D + 1.4D) * 0.045D
                * profile.windStrength()
                * AtmosphereConfig.WIND_STRENGTH.get();
        Iterator<Mote> iterator = MOTES.iterator();
        while (iterator.hasNext()) {
            Mote mote = iterator.next();
            mote.age++;
            // A mote is removed once it reaches its lifetime or once m_46805_ fails for the block
            // it is in.
            if (mote.age >= mote.lifetime || !minecraft.f_91073_.m_46805_(BlockPos.m_274561_(mote.x, mote.y, mote.z))) {
                iterator.remove();
            } else {
                // Streaks are pushed hard by the wind and haze only slightly, on top of each
                // mote's own fixed velocity. With a wind of 0.045, a streak gains 0.18 per tick
                // and haze gains 0.01575.
                double driftScale = mote.streak ? 4.0D : 0.35D;
                mote.x += mote.vx + macroWindX * driftScale;
                mote.y += mote.vy;
                mote.z += mote.vz + macroWindZ * driftScale;
            }
        }
        // While m_5842_() is true, spawning stops. The existing motes have already been aged and
        // moved this tick.
        if (minecraft.f_91074_.m_5842_()) {
            return;
        }
        // Example: a count of 40 and a haze strength of 0.5 give a target of 20 haze motes.
        int hazeTarget = AtmosphereConfig.AIR_HAZE_ENABLED.get()
                ? Math.round(AtmosphereConfig.AIR_HAZE_COUNT.get() * profile.airHazeStrength())
                : 0;
        // Wind streaks are only wanted when m_45527_ holds for the block above the entity. Their
        // target is capped by limiting strength to 1.5: a count of 30 with strength 2 gives 30 ×
        // 1.5 × 0.6 = 27.
        boolean airborne = minecraft.f_91073_.m_45527_(minecraft.f_91074_.m_20183_().m_7494_());
        int windTarget = AtmosphereConfig.WIND_ENABLED.get() && airborne
                ? Math.round(AtmosphereConfig.WIND_STREAK_COUNT.get()
                * Math.min(profile.windStrength(), 1.5F) * 0.6F)
                : 0;
        int currentHaze = countMotes(false);
        // The per-tick spawn chance scales with haze strength and reaches certainty once strength
        // is about 2.78 or more.
        if (currentHaze < hazeTarget && ATMOSPHERE_RANDOM.nextFloat() < 0.36F * profile.airHazeStrength()) {
            spawnMote(minecraft, false, macroWindX, macroWindZ);
        }
        int currentWind = countMotes(true);
        if (currentWind < windTarget && ATMOSPHERE_RANDOM.nextFloat() < 0.18F * profile.windStrength()) {
            // A second streak is added 28% of the time, but the loop stops at the target. For
            // example, with 26 of 27 streaks present, a burst of two still adds only one.
            int burst = 1 + (ATMOSPHERE_RANDOM.nextFloat() < 0.28F ? 1 : 0);
            for (int i = 0; i < burst && currentWind + i < windTarget; i++) {
                spawnMote(minecraft, true, macroWindX, macroWindZ);
            }
        }
    }

    /**
     * Places the mote on a ring around the camera at a random angle. Streaks appear 14–56 blocks
     * away and within ±10 vertically; haze appears 10–60 blocks away and within ±8.
     */
    private static void spawnMote(
            Minecraft minecraft,
            boolean streak,
            double macroWindX,
            double macroWindZ
    ) {
        Vec3 cameraPos = minecraft.f_91074_.m_146892_();
        double angle = ATMOSPHERE_RANDOM.nextDouble() * Math.PI * 2.0D;
        double spawnDistance = streak
                ? 14.0D + ATMOSPHERE_RANDOM.nextDouble() * 42.0D
                : 10.0D + ATMOSPHERE_RANDOM.nextDouble() * 50.0D;
        double x = cameraPos.f_82479_ + Math.cos(angle) * spawnDistance;
        double z = cameraPos.f_82481_ + Math.sin(angle) * spawnDistance;
        double y = cameraPos.f_82480_ + (ATMOSPHERE_RANDOM.nextDouble() - 0.5D) * (streak ? 20.0D : 16.0D);
        if (streak) {
            // The fixed bias gives streaks a +X/+Z heading even in still air. The fallback below
            // only triggers when the wind nearly cancels that bias, such as wind around (-0.05,
            // -0.025), where normalising a near-zero vector would be meaningless.
            Vec3 direction = new Vec3(
                    macroWindX + 0.05D,
                    (ATMOSPHERE_RANDOM.nextDouble() - 0.5D) * 0.025D,
                    macroWindZ + 0.025D
            );
            if (direction.m_82556_() < 1.0E-5D) {
                direction = new Vec3(1.0D, 0.0D, 0.2D);
            }
            // After normalising, a streak's speed is 0.32–0.57 blocks per tick whatever the wind
            // magnitude, so wind only steers it.
            direction = direction.m_82541_()
                    .m_82490_(0.32D + ATMOSPHERE_RANDOM.nextDouble() * 0.25D);
            // Streak half-length is 2.2–6.0 and lifetime is 22–45 ticks, because nextInt(24)
            // yields 0–23.
            MOTES.add(new Mote(
                    x, y, z,
                    direction.f_82479_, direction.f_82480_, direction.f_82481_,
                    2.2F + ATMOSPHERE_RANDOM.nextFloat() * 3.8F,
                    22 + ATMOSPHERE_RANDOM.nextInt(24),
                    true
            ));
        } else {
            // Haze inherits only 12% of the wind at birth and barely moves vertically. It lives
            // 100–199 ticks, and its size is the configured size scaled by 0.65–1.35.
            MOTES.add(new Mote(
                    x, y, z,
                    macroWindX * 0.12D,
                    (ATMOSPHERE_RANDOM.nextDouble() - 0.5D) * 0.0025D,
                    macroWindZ * 0.12D,
                    AtmosphereConfig.AIR_HAZE_SIZE.get().floatValue()
                            * (0.65F + ATMOSPHERE_RANDOM.nextFloat() * 0.70F),
                    100 + ATMOSPHERE_RANDOM.nextInt(100),
                    false
            ));
        }
    }

    /**
     * A linear pass over all motes; tickAtmosphere calls it once for each mote type per tick.
     */
    private static int countMotes(boolean streak) {
        int count = 0;
        for (Mote mote : MOTES) {
            if (mote.streak == streak) {
                count++;
            }
        }
        return count;
    }

    /**
     * Tracks projectiles that are seen this tick and adds points while they move. Trails of
     * projectiles no longer present shrink by one point per tick until removed.
     */
    private static void updateTrails(ClientLevel level) {
        Set<UUID> live = new HashSet<>();
        if (CartoonEffectsConfig.PROJECTILE_TRAILS.get()) {
            // Projectiles for which m_213877_() is true are skipped, so their trails take the
            // fading path below.
            for (Entity entity : level.m_104735_()) {
                if (!(entity instanceof Projectile) || entity.m_213877_()) {
                    continue;
                }
                UUID id = entity.m_20148_();
                live.add(id);
                // The colour is fixed when the trail is created and never recomputed.
                Trail trail = TRAILS.computeIfAbsent(id, ignored -> new Trail(colorFor(entity)));
                // Points sit 0.45 × m_20206_() above the entity position.
                Vec3 point = entity.m_20182_().m_82520_(0.0D, entity.m_20206_() * 0.45D, 0.0D);
                // When the squared length of m_20184_() is under 0.0025 (length 0.05), the trail
                // loses its oldest point instead of growing.
                if (entity.m_20184_().m_82556_() < 0.0025D) {
                    if (!trail.points.isEmpty()) {
                        trail.points.removeFirst();
                    }
                } else {
                    if (trail.points.isEmpty()) {
                        trail.points.addLast(point);
                    } else {
                        // Squared distances: a jump over 3.5 blocks restarts the trail so no long
                        // segment spans the gap. A move under about 0.077 blocks adds nothing,
                        // which avoids near-zero segments that renderTrails would skip anyway.
                        double distance = trail.points.peekLast().m_82557_(point);
                        if (distance > 12.25D) {
                            trail.points.clear();
                            trail.points.addLast(point);
                        } else if (distance > 0.006D) {
                            trail.points.addLast(point);
                        }
                        trimTrail(trail);
                    }
                }
                // Resetting here means missingTicks only counts consecutive ticks without the
                // projectile.
                trail.missingTicks = 0;
            }
        }
        // A trail missing for 8 ticks in a row is dropped. When PROJECTILE_TRAILS is off, live
        // stays empty, so every trail fades out this way.
        Iterator<Map.Entry<UUID, Trail>> iterator = TRAILS.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<UUID, Trail> entry = iterator.next();
            if (!live.contains(entry.getKey())) {
                entry.getValue().missingTicks++;
                if (!entry.getValue().points.isEmpty()) {
                    entry.getValue().points.removeFirst();
                }
            }
            // While the map holds more than 72 trails, every entry visited is removed regardless
            // of age, in HashMap iteration order, until the size falls back to 72.
            if (entry.getValue().missingTicks > 7 || TRAILS.size() > 72) {
                iterator.remove();
            }
        }
    }

    /**
     * First caps a trail at 8 points, then drops the oldest points while the polyline is longer
     * than 5.25 blocks. At least 2 points are kept, so a single long segment survives.
     */
    private static void trimTrail(Trail trail) {
        while (trail.points.size() > 8) {
            trail.points.removeFirst();
        }
        while (trail.points.size() > 2 && trailLength(trail.points) > 5.25D) {
            trail.points.removeFirst();
        }
    }

    /**
     * Sums the straight-line lengths between consecutive points; empty or single-point deques give
     * 0.
     */
    private static double trailLength(ArrayDeque<Vec3> points) {
        double length = 0.0D;
        Vec3 last = null;
        for (Vec3 point : points) {
            if (last != null) {
                length += last.m_82554_(point);
            }
            last = point;
        }
        return length;
    }

    /**
     * Ages sparks and removes the expired ones before moving the survivors, so a spark never moves
     * on the tick it dies. At most one new spark is spawned per tick: the chance is 42% and the
     * total must stay under 42.
     */
    private static void updateSparks(ClientLevel level, Vec3 playerPos) {
        SPARKS.removeIf(spark -> ++spark.age >= spark.lifetime);
        for (Spark spark : SPARKS) {
            spark.position = spark.position.m_82549_(spark.velocity);
        }
        if (CartoonEffectsConfig.LIGHT_SPARKS.get()
                && SPARKS.size() < 42
                && CARTOON_RANDOM.nextFloat() <= 0.42F) {
            // The light manager is only queried on ticks that pass the spawn check.
            List<ColoredLightSource> sources = ColoredLightManager.updateAndGet(level, playerPos);
            if (sources.isEmpty()) {
                return;
            }
            ColoredLightSource source = sources.get(CARTOON_RANDOM.nextInt(sources.size()));
            // Sparks start within ±0.6 horizontally and between -0.1 and +0.9 vertically of the
            // m_82512_ point for the source position. They drift upward at 0.008–0.026 per tick
            // and live 18–39 ticks.
            Vec3 center = Vec3.m_82512_(source.pos()).m_82520_(
                    (CARTOON_RANDOM.nextDouble() - 0.5D) * 1.2D,
                    CARTOON_RANDOM.nextDouble() - 0.1D,
                    (CARTOON_RANDOM.nextDouble() - 0.5D) * 1.2D
            );
            SPARKS.add(new Spark(
                    center,
                    new Vec3(
                            (CARTOON_RANDOM.nextDouble() - 0.5D) * 0.012D,
                            0.008D + CARTOON_RANDOM.nextDouble() * 0.018D,
                            (CARTOON_RANDOM.nextDouble() - 0.5D) * 0.012D
                    ),
                    source.rgb(),
                    18 + CARTOON_RANDOM.nextInt(22)
            ));
        }
    }

    private static void scanBlockSlice(ClientLevel level, BlockPos center) {
        // Scans one 27×27 layer per tick and cycles from 10 below to 10 above the centre over 21
        // ticks. For example, scanY 0 gives center−10, 20 gives center+10, and 21 wraps back to
        // center−10.
        int y = center.m_123342_() - 10 + Math.floorMod(scanY++, 21);
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        // The scan square reaches 13 blocks on each axis, so its corner columns (13² + 13² = 338)
        // lie beyond 225. Accents added there are pruned at the start of the next scan, as are
        // accents more than 10 blocks above or below, outside the scanned layers.
        ORES.entrySet().removeIf(entry -> horizontalDistance(entry.getKey(), center) > 225L
                || Math.abs(entry.getValue().pos.m_123342_() - center.m_123342_()) > 10);
        NIGHT_GLOWS.entrySet().removeIf(entry -> horizontalDistance(entry.getKey(), center) > 225L
                || Math.abs(entry.getValue().pos.m_123342_() - center.m_123342_()) > 10);
        for (int dz = -13; dz <= 13; dz++) {
            for (int dx = -13; dx <= 13; dx++) {
                pos.m_122178_(center.m_123341_() + dx, y, center.m_123343_() + dz);
                // The key is taken from the mutable pos before it is moved to the next column.
                long key = pos.m_121878_();
                // An unloaded column drops any accent previously stored for it.
                if (!level.m_46805_(pos)) {
                    ORES.remove(key);
                    NIGHT_GLOWS.remove(key);
                    continue;
                }
                BlockState state = level.m_8055_(pos);
                // An existing key is refreshed even when the map is full, so the 160-entry cap
                // only blocks new ores. An ore that no longer qualifies loses its entry.
                if (CartoonEffectsConfig.ORE_OUTLINES.get()
                        && state.m_204336_(Tags.Blocks.ORES)
                        && level.m_45524_(pos, 0) <= 7
                        && (ORES.containsKey(key) || ORES.size() < 160)) {
                    // The result of m_7949_() is stored rather than the mutable pos, which is
                    // overwritten for every column.
                    ORES.put(key, new BlockAccent(pos.m_7949_(),
                            BlockTextureLightColor.find(state, level, pos, 7659263)));
                } else {
                    ORES.remove(key);
                }
                boolean flower = state.m_204336_(BlockTags.f_13041_) || state.m_60734_() instanceof BushBlock;
                boolean crystal = state.m_204336_(BlockTags.f_144270_)
                        || state.m_60713_(Blocks.f_152495_)
                        || state.m_60713_(Blocks.f_152494_)
                        || state.m_60713_(Blocks.f_152493_)
                        || state.m_60713_(Blocks.f_152492_);
                int emission = state.m_60791_();
                // Because && binds tighter than ||, light emission only qualifies when it is 1–10.
                // Flowers, bush blocks and the crystal blocks qualify at any emission, subject to
                // the cap of 96 new entries.
                if ((flower || crystal || emission > 0 && emission <= 10)
                        && (NIGHT_GLOWS.containsKey(key) || NIGHT_GLOWS.size() < 96)) {
                    NIGHT_GLOWS.put(key, new BlockAccent(pos.m_7949_(),
                            BlockTextureLightColor.find(state, level, pos,
                                    crystal ? 13078527 : 16768908)));
                } else {
                    NIGHT_GLOWS.remove(key);
                }
            }
        }
    }

    /**
     * render checks only the level and the shader pack. It draws whatever state tick last left,
     * and ore outlines are drawn before the blend and depth changes below.
     */
    static void render(RenderLevelStageEvent event) {
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91073_ == null || ShaderPackCompatibility.isShaderPackActive()) {
            return;
        }
        Camera camera = event.getCamera();
        Vec3 cameraPos = camera.m_90583_();
        PoseStack pose = event.getPoseStack();

        if (CartoonEffectsConfig.ENABLED.get() && CartoonEffectsConfig.ORE_OUTLINES.get()) {
            renderOreOutlines(minecraft, pose, cameraPos);
        }

        // Writing to the depth buffer is turned off so overlapping translucent effects do not hide
        // one another. Culling is disabled because the triangles have no consistent winding toward
        // the camera.
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.disableCull();
        RenderSystem.enableDepthTest();
        RenderSystem.depthMask(false);
        RenderSystem.setShader(GameRenderer::m_172811_);

        Matrix4f matrix = pose.m_85850_().m_252922_();
        AtmosphereProfile profile = AtmosphereEngine.current();
        // Both cloud toggles, an enabled engine with a profile, and the dimension check must all
        // hold before story clouds are drawn.
        if (profile != null
                && AtmosphereEngine.isEnabled()
                && AtmosphereConfig.CLOUDS_ENABLED.get()
                && AtmosphereConfig.STORY_CLOUDS_ENABLED.get()
                && minecraft.f_91073_.m_6042_().f_223549_()) {
            float cloudLevel = minecraft.f_91073_.m_104583_().m_108871_();
            // Clouds are skipped for a non-finite height or when the camera is within 7 blocks of
            // it vertically.
            if (Float.isFinite(cloudLevel)
                    && Math.abs(cameraPos.f_82480_ - cloudLevel) >= 7.0D) {
                // Cloud layers ignore depth so they draw over terrain; depth testing is switched
                // back on before the main batch.
                RenderSystem.disableDepthTest();
                BufferBuilder cloudBuffer = Tesselator.m_85913_().m_85915_();
                cloudBuffer.m_166779_(VertexFormat.Mode.TRIANGLES,
                        DefaultVertexFormat.f_85815_);
                renderCloudLayer(cloudBuffer, matrix, profile.cloudColor(),
                        cameraPos, cloudLevel + 2.0D,
                        AtmosphereConfig.STORY_CLOUD_OPACITY.get().floatValue(),
                        0);
                // The second layer sits 20 blocks above the first with colour mixed 18% toward
                // white and 52% of the opacity. Its layer offset gives it a separate hash pattern.
                if (AtmosphereConfig.SECOND_CLOUD_LAYER.get()) {
                    renderCloudLayer(cloudBuffer, matrix,
                            AtmosphereEngine.mix(profile.cloudColor(),
                                    new Vec3(1.0D, 1.0D, 1.0D), 0.18D),
                            cameraPos, cloudLevel + 22.0D,
                            AtmosphereConfig.STORY_CLOUD_OPACITY.get().floatValue()
                                    * 0.52F,
                            0x23D8);
                }
                // The cloud batch is drawn before the shared tesselator builder is begun again for
                // the main batch.
                BufferUploader.m_231202_(cloudBuffer.m_231175_());
                RenderSystem.enableDepthTest();
            }
        }
        BufferBuilder buffer = Tesselator.m_85913_().m_85915_();
        buffer.m_166779_(VertexFormat.Mode.TRIANGLES, DefaultVertexFormat.f_85815_);
        Vector3f left = camera.m_252775_();
        Vector3f up = camera.m_253028_();
        // The camera's left vector is negated into right. Billboards built from right and up then
        // face the camera.
        Vec3 right = new Vec3(-left.x(), -left.y(), -left.z());
        Vec3 upVector = new Vec3(up.x(), up.y(), up.z());

        renderMotes(buffer, matrix, cameraPos, right, upVector);
        if (CartoonEffectsConfig.ENABLED.get()) {
            if (CartoonEffectsConfig.PROJECTILE_TRAILS.get()) {
                renderTrails(buffer, matrix, cameraPos);
            }
            if (CartoonEffectsConfig.LIGHT_SPARKS.get()) {
                renderSparks(buffer, matrix, cameraPos, right, upVector);
            }
            if (CartoonEffectsConfig.NIGHT_PLANT_GLOW.get()
                    && minecraft.f_91073_.m_7445_() >= 6) {
                renderNightGlows(buffer, matrix, cameraPos, right, upVector, minecraft.f_91073_);
            }
        }
        // Motes, trails, sparks and glows are sent in one draw, in the order they were added.
        BufferUploader.m_231202_(buffer.m_231175_());
        RenderSystem.depthMask(true);
        RenderSystem.enableCull();
        RenderSystem.disableBlend();
    }

    /**
     * Covers a 7×7 grid of 72-block cells around the camera. Each cell's hash decides whether a
     * flat elliptical puff exists there and gives its offset and radii; each puff is a 12-sided
     * fan with an opaque centre and a transparent rim.
     */
    private static void renderCloudLayer(
            BufferBuilder buffer,
            Matrix4f matrix,
            Vec3 cloudColor,
            Vec3 cameraPos,
            double baseY,
            float opacity,
            int layerOffset
    ) {
        if (opacity <= 0.001F) {
            return;
        }
        final double cellSize = 72.0D;
        // Cloud centres are shifted back by windTime while the base cell follows camera plus
        // windTime. The grid therefore stays around the camera while puffs drift toward −X, and
        // toward −Z at 0.37 of that rate.
        double windTime = Minecraft.m_91087_().f_91073_.m_46467_()
                * AtmosphereConfig.STORY_CLOUD_SPEED.get() * 0.12D;
        long baseCellX = Mth.m_14107_((cameraPos.f_82479_ + windTime) / cellSize);
        long baseCellZ = Mth.m_14107_((cameraPos.f_82481_ + windTime * 0.37D) / cellSize);
        for (int zOff = -3; zOff <= 3; zOff++) {
            for (int xOff = -3; xOff <= 3; xOff++) {
                long cellX = baseCellX + xOff;
                long cellZ = baseCellZ + zOff;
                long hash = mixHash(cellX, cellZ, layerOffset);
                // Cells whose low three hash bits are zero stay empty, which is one in eight on
                // average.
                if ((hash & 0b111L) == 0L) {
                    continue;
                }
                // Bits 8–15 and 16–23 jitter the centre by up to ±17.28 blocks on each axis. Bits
                // 24–28 give radiusX of 22–53, and bits 32–36 scale radiusZ by 0.55–0.9375.
                double centerX = cellX * cellSize - windTime
                        + (((hash >>> 8) & 0xFFL) / 255.0D - 0.5D) * cellSize * 0.48D;
                double centerZ = cellZ * cellSize - windTime * 0.37D
                        + (((hash >>> 16) & 0xFFL) / 255.0D - 0.5D) * cellSize * 0.48D;
                double radiusX = 22.0D + (hash >>> 24 & 0x1FL);
                double radiusZ = radiusX * (0.55D + (hash >>> 32 & 0x1FL) / 80.0D);
                double distance = Math.hypot(
                        centerX - cameraPos.f_82479_,
                        centerZ - cameraPos.f_82481_
                );
                // Full opacity up to 190 blocks away, fading to zero at 260. At 225 blocks the
                // factor is 0.5.
                float alpha = opacity * Mth.m_14036_(
                        (float) ((260.0D - distance) / 70.0D), 0.0F, 1.0F);
                if (alpha <= 0.001F) {
                    continue;
                }
                Vec3 center = new Vec3(centerX, baseY, centerZ);
                for (int side = 0; side < 12; side++) {
                    double angle0 = Math.PI * 2.0D * side / 12.0D;
                    double angle1 = Math.PI * 2.0D * (side + 1) / 12.0D;
                    Vec3 p0 = new Vec3(
                            centerX + Math.cos(angle0) * radiusX,
                            baseY,
                            centerZ + Math.sin(angle0) * radiusZ
                    );
                    Vec3 p1 = new Vec3(
                            centerX + Math.cos(angle1) * radiusX,
                            baseY,
                            centerZ + Math.sin(angle1) * radiusZ
                    );
                    vertex(buffer, matrix, center, cameraPos, cloudColor, alpha);
                    vertex(buffer, matrix, p0, cameraPos, cloudColor, 0.0F);
                    vertex(buffer, matrix, p1, cameraPos, cloudColor, 0.0F);
                }
            }
        }
    }

    /**
     * Multiplies and mixes with xor-shifts so neighbouring cells get unrelated bits. Long overflow
     * simply wraps, and the same cell and layer give the same hash every frame.
     */
    private static long mixHash(long x, long z, int layerOffset) {
        long value = x * 341_873_128_712L
                + z * 132_897_987_541L
                + layerOffset * 0x9E3779B9L;
        value ^= value >>> 30;
        value *= 0xBF58476D1CE4E5B9L;
        value ^= value >>> 27;
        value *= 0x94D049BB133111EBL;
        return value ^ value >>> 31;
    }

    /**
     * Uses the line render type from the game's buffer source and ends that batch at once, so
     * outlines are drawn before the blended effects.
     */
    private static void renderOreOutlines(Minecraft minecraft, PoseStack pose, Vec3 cameraPos) {
        MultiBufferSource.BufferSource destination = minecraft.m_91269_().m_110104_();
        VertexConsumer lines = destination.m_6299_(RenderType.m_110504_());
        for (BlockAccent ore : ORES.values()) {
            // Stored ores are skipped once m_203198_ for the camera position exceeds 169.
            if (ore.pos.m_203198_(cameraPos.f_82479_, cameraPos.f_82480_, cameraPos.f_82481_) > 169.0D) {
                continue;
            }
            // The block is checked again each frame because a stored accent is only refreshed when
            // its layer is rescanned, once every 21 ticks. A mined or changed ore stops outlining
            // immediately.
            BlockState state = minecraft.f_91073_.m_8055_(ore.pos);
            if (!state.m_204336_(Tags.Blocks.ORES)
                    || minecraft.f_91073_.m_45524_(ore.pos, 0) > 7) {
                continue;
            }
            int rgb = ore.rgb;
            // Alpha pulses between 0.56 and 0.88. The packed position shifts the phase so
            // neighbouring ores do not pulse in step.
            float pulse = 0.72F + 0.16F * (float) Math.sin(
                    (minecraft.f_91073_.m_46467_() + ore.pos.m_121878_() * 0.01D) * 0.12D);
            VoxelShape shape = state.m_60808_(minecraft.f_91073_, ore.pos);
            for (AABB part : shape.m_83299_()) {
                // Each shape box is inflated by 0.004 so the lines sit just outside the block
                // faces. It is then shifted to be relative to the camera.
                AABB world = part.m_82338_(ore.pos).m_82400_(0.004D)
                        .m_82386_(-cameraPos.f_82479_, -cameraPos.f_82480_, -cameraPos.f_82481_);
                LevelRenderer.m_109646_(
                        pose, lines, world,
                        ((rgb >> 16) & 0xFF) / 255.0F,
                        ((rgb >> 8) & 0xFF) / 255.0F,
                        (rgb & 0xFF) / 255.0F,
                        pulse
                );
            }
        }
        destination.m_109912_(RenderType.m_110504_());
    }

    private static void renderMotes(
            BufferBuilder buffer,
            Matrix4f matrix,
            Vec3 cameraPos,
            Vec3 right,
            Vec3 up
    ) {
        AtmosphereProfile profile = AtmosphereEngine.current();
        if (profile == null) {
            return;
        }
        for (Mote mote : MOTES) {
            // life = sin(π·age/lifetime) fades a mote in and out with its peak at mid-life. For
            // example, age 10 of 40 gives sin(π/4) ≈ 0.707.
            float life = Mth.m_14031_(Mth.m_14036_((float) mote.age / mote.lifetime, 0.0F, 1.0F)
                    * 3.1415927F);
            Vec3 center = new Vec3(mote.x, mote.y, mote.z);
            if (mote.streak) {
                Vec3 direction = new Vec3(mote.vx, mote.vy, mote.vz);
                Vec3 toEye = center.m_82546_(cameraPos);
                if (direction.m_82556_() < 1.0E-5D || toEye.m_82556_() < 1.0E-5D) {
                    continue;
                }
                direction = direction.m_82541_();
                // The width runs across both the streak direction and the line of sight. It
                // vanishes when looking straight along the streak, and such streaks are skipped.
                Vec3 width = direction.m_82537_(toEye.m_82541_());
                if (width.m_82556_() < 1.0E-5D) {
                    continue;
                }
                // The streak becomes two triangles forming a thin diamond 2 × size long. Its
                // half-width is size × 0.075, with transparent tips and the full alpha across the
                // middle.
                width = width.m_82541_().m_82490_(mote.size * 0.075D);
                Vec3 tail = center.m_82546_(direction.m_82490_(mote.size));
                Vec3 head = center.m_82549_(direction.m_82490_(mote.size));
                Vec3 tailLeft = center.m_82546_(width);
                Vec3 tailRight = center.m_82549_(width);
                float alpha = AtmosphereConfig.WIND_STREAK_ALPHA.get().floatValue() * life;
                vertex(buffer, matrix, tail, cameraPos, profile.hazeColor(), 0.0F);
                vertex(buffer, matrix, tailLeft, cameraPos, profile.hazeColor(), alpha);
                vertex(buffer, matrix, tailRight, cameraPos, profile.hazeColor(), alpha);
                vertex(buffer, matrix, head, cameraPos, profile.hazeColor(), 0.0F);
                vertex(buffer, matrix, tailRight, cameraPos, profile.hazeColor(), alpha);
                vertex(buffer, matrix, tailLeft, cameraPos, profile.hazeColor(), alpha);
            } else {
                double distance = cameraPos.m_82554_(center);
                // Haze is invisible within 5 blocks and beyond 68, and at full strength between 17
                // and 50. At 11 blocks the fade is 6/12 = 0.5.
                float distanceFade = Mth.m_14036_((float) ((distance - 5.0D) / 12.0D), 0, 1)
                        * Mth.m_14036_((float) ((68.0D - distance) / 18.0D), 0, 1);
                float alpha = AtmosphereConfig.AIR_HAZE_ALPHA.get().floatValue()
                        * profile.airHazeStrength() * life * distanceFade;
                // Each haze disc is capped at 0.24 alpha however high the config and strength go.
                alpha = Mth.m_14036_(alpha, 0.0F, 0.24F);
                if (alpha <= 0.001F) {
                    continue;
                }
                // A 10-sided billboard fan in the camera plane, opaque at the centre and
                // transparent at the rim.
                for (int side = 0; side < 10; side++) {
                    double angle0 = Math.PI * 2.0D * side / 10.0D;
                    double angle1 = Math.PI * 2.0D * (side + 1) / 10.0D;
                    Vec3 p0 = center.m_82549_(right.m_82490_(Math.cos(angle0) * mote.size))
                            .m_82549_(up.m_82490_(Math.sin(angle0) * mote.size));
                    Vec3 p1 = center.m_82549_(right.m_82490_(Math.cos(angle1) * mote.size))
                            .m_82549_(up.m_82490_(Math.sin(angle1) * mote.size));
                    vertex(buffer, matrix, center, cameraPos, profile.hazeColor(), alpha);
                    vertex(buffer, matrix, p0, cameraPos, profile.hazeColor(), 0.0F);
                    vertex(buffer, matrix, p1, cameraPos, profile.hazeColor(), 0.0F);
                }
            }
        }
    }

    /**
     * Draws each segment as a camera-facing ribbon. Points run oldest to newest, so width and
     * alpha grow toward the projectile.
     */
    private static void renderTrails(BufferBuilder buffer, Matrix4f matrix, Vec3 cameraPos) {
        for (Trail trail : TRAILS.values()) {
            Vec3 last = null;
            int index = 0;
            for (Vec3 point : trail.points) {
                if (last != null) {
                    Vec3 along = point.m_82546_(last);
                    Vec3 side = along.m_82537_(point.m_82546_(cameraPos));
                    if (side.m_82556_() > 1.0E-6D) {
                        // In an 8-point trail, the segment ending at index 7 has half-width 0.025
                        // + 0.045×7/8 ≈ 0.064. Its alphas go from 0.04 + 0.34×6/8 = 0.295 to 0.06
                        // + 0.42×7/8 = 0.4275.
                        side = side.m_82541_().m_82490_(0.025D + 0.045D * index / trail.points.size());
                        float startAlpha = 0.04F + 0.34F * (index - 1) / trail.points.size();
                        float endAlpha = 0.06F + 0.42F * index / trail.points.size();
                        quad(
                                buffer, matrix,
                                last.m_82546_(side), last.m_82549_(side),
                                point.m_82549_(side), point.m_82546_(side),
                                cameraPos, rgb(trail.color), startAlpha, endAlpha
                        );
                    }
                }
                last = point;
                index++;
            }
        }
    }

    private static void renderSparks(
            BufferBuilder buffer,
            Matrix4f matrix,
            Vec3 cameraPos,
            Vec3 right,
            Vec3 up
    ) {
        // Spark alpha peaks at 0.62 and size at 0.07 mid-life, and both fade toward the start and
        // end.
        for (Spark spark : SPARKS) {
            float life = Mth.m_14031_(Mth.m_14036_((float) spark.age / spark.lifetime, 0.0F, 1.0F)
                    * 3.1415927F);
            diamond(buffer, matrix, spark.position, cameraPos, right, up,
                    rgb(spark.rgb), 0.62F * life, 0.025D + 0.045D * life);
        }
    }

    private static void renderNightGlows(
            BufferBuilder buffer,
            Matrix4f matrix,
            Vec3 cameraPos,
            Vec3 right,
            Vec3 up,
            ClientLevel level
    ) {
        // Night strength is (m_7445_() − 5)/10 clamped to 0–1. render only calls this when that
        // value is at least 6, so it starts at 0.1 and reaches 1 at 15.
        float nightStrength = Mth.m_14036_((level.m_7445_() - 5) / 10.0F, 0.0F, 1.0F);
        for (BlockAccent glow : NIGHT_GLOWS.values()) {
            Vec3 center = Vec3.m_82512_(glow.pos);
            double distance = center.m_82554_(cameraPos);
            // Glows closer than 1.5 blocks or beyond 13 are skipped. Full fade applies within 9
            // blocks and falls to zero at 13.
            if (distance > 13.0D || distance < 1.5D) {
                continue;
            }
            // Size wobbles between 0.075 and 0.125, with the phase offset by the packed position.
            double size = 0.10D + 0.025D * Math.sin(
                    (level.m_46467_() + glow.pos.m_121878_()) * 0.09D);
            diamond(buffer, matrix, center, cameraPos, right, up,
                    rgb(glow.rgb), 0.20F * nightStrength
                            * Mth.m_14036_((float) ((13.0D - distance) / 4.0D), 0, 1), size);
        }
    }

    /**
     * Builds a billboard diamond from two triangles. The top and bottom tips extend 1.7 × size
     * along up and are transparent; the side corners extend size along right and carry peakAlpha.
     */
    private static void diamond(
            BufferBuilder buffer,
            Matrix4f matrix,
            Vec3 center,
            Vec3 cameraPos,
            Vec3 right,
            Vec3 up,
            Vec3 color,
            float peakAlpha,
            double size
    ) {
        Vec3 top = center.m_82549_(up.m_82490_(size * 1.7D));
        Vec3 bottom = center.m_82546_(up.m_82490_(size * 1.7D));
        Vec3 outerLeft = center.m_82546_(right.m_82490_(size));
        Vec3 outerRight = center.m_82549_(right.m_82490_(size));
        triangle(buffer, matrix, top, outerLeft, outerRight, cameraPos, color, peakAlpha);
        triangle(buffer, matrix, bottom, outerRight, outerLeft, cameraPos, color, peakAlpha);
    }

    /**
     * Two triangles sharing a and c: edge a–b takes alphaA and edge c–d takes alphaB, giving a
     * gradient along the quad.
     */
    private static void quad(
            BufferBuilder buffer,
            Matrix4f matrix,
            Vec3 a,
            Vec3 b,
            Vec3 c,
            Vec3 d,
            Vec3 cameraPos,
            Vec3 color,
            float alphaA,
            float alphaB
    ) {
        vertex(buffer, matrix, a, cameraPos, color, alphaA);
        vertex(buffer, matrix, b, cameraPos, color, alphaA);
        vertex(buffer, matrix, c, cameraPos, color, alphaB);
        vertex(buffer, matrix, a, cameraPos, color, alphaA);
        vertex(buffer, matrix, c, cameraPos, color, alphaB);
        vertex(buffer, matrix, d, cameraPos, color, alphaB);
    }

    /**
     * The first vertex is fully transparent and the other two carry alpha, so the colour fades
     * toward that vertex.
     */
    private static void triangle(
            BufferBuilder buffer,
            Matrix4f matrix,
            Vec3 center,
            Vec3 sideA,
            Vec3 sideB,
            Vec3 cameraPos,
            Vec3 color,
            float alpha
    ) {
        vertex(buffer, matrix, center, cameraPos, color, 0.0F);
        vertex(buffer, matrix, sideA, cameraPos, color, alpha);
        vertex(buffer, matrix, sideB, cameraPos, color, alpha);
    }

    /**
     * Positions are made relative to the camera before the float cast, which keeps precision far
     * from the world origin. Alpha is clamped to 0–1, but colour components are passed through as
     * given.
     */
    private static void vertex(
            BufferBuilder buffer,
            Matrix4f matrix,
            Vec3 world,
            Vec3 cameraPos,
            Vec3 rgb,
            float alpha
    ) {
        buffer.m_252986_(matrix,
                        (float) (world.f_82479_ - cameraPos.f_82479_),
                        (float) (world.f_82480_ - cameraPos.f_82480_),
                        (float) (world.f_82481_ - cameraPos.f_82481_))
                .m_85950_((float) rgb.f_82479_, (float) rgb.f_82480_, (float) rgb.f_82481_,
                        Mth.m_14036_(alpha, 0.0F, 1.0F))
                .m_5752_();
    }

    /**
     * Unpacks 0xRRGGBB into 0–1 components and ignores any higher byte. For example, 0xFF8000
     * gives (1.0, ≈0.502, 0.0).
     */
    private static Vec3 rgb(int rgb) {
        return new Vec3(
                ((rgb >> 16) & 0xFF) / 255.0D,
                ((rgb >> 8) & 0xFF) / 255.0D,
                (rgb & 0xFF) / 255.0D
        );
    }

    /**
     * The hue comes from the hash code of m_6095_(), so equal values always give the same trail
     * colour. floorMod keeps negative hash codes in 0–359.
     */
    private static int colorFor(Entity entity) {
        int hue = Math.floorMod(entity.m_6095_().hashCode(), 360);
        return Mth.m_14169_(hue / 360.0F, 0.48F, 1.0F);
    }

    /**
     * Squared horizontal distance computed in long arithmetic. It is compared against 225, which
     * is 15 squared.
     */
    private static long horizontalDistance(long packed, BlockPos center) {
        long dx = BlockPos.m_121983_(packed) - center.m_123341_();
        long dz = BlockPos.m_122015_(packed) - center.m_123343_();
        return dx * dx + dz * dz;
    }

    /**
     * Resetting scanY makes the next scan start at the lowest layer, 10 below the centre.
     */
    static void clear() {
        MOTES.clear();
        TRAILS.clear();
        SPARKS.clear();
        ORES.clear();
        NIGHT_GLOWS.clear();
        lastLevel = null;
        scanY = 0;
    }

    private record BlockAccent(BlockPos pos, int rgb) {}

    /**
     * Position changes every tick, while velocity, size, lifetime and type stay fixed from spawn.
     * age counts ticks since spawn.
     */
    private static final class Mote {
        double x;
        double y;
        double z;
        final double vx;
        final double vy;
        final double vz;
        final float size;
        final int lifetime;
        final boolean streak;
        int age;

        Mote(
                double x,
                double y,
                double z,
                double vx,
                double vy,
                double vz,
                float size,
                int lifetime,
                boolean streak
        ) {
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

    /**
     * points holds the oldest point at the head and the newest at the tail. missingTicks counts
     * consecutive ticks without the projectile.
     */
    private static final class Trail {
        final ArrayDeque<Vec3> points = new ArrayDeque<>();
        final int color;
        int missingTicks;

        Trail(int color) {
            this.color = color;
        }
    }

    /**
     * position advances by velocity each tick; rgb is a packed 0xRRGGBB colour.
     */
    private static final class Spark {
        Vec3 position;
        final Vec3 velocity;
        final int rgb;
        final int lifetime;
        int age;

        Spark(Vec3 position, Vec3 velocity, int rgb, int lifetime) {
            this.position = position;
            this.velocity = velocity;
            this.rgb = rgb;
            this.lifetime = lifetime;
        }
    }
}
