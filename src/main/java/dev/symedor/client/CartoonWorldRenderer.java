/*
 * Keeps client-side state for decorative world effects and draws it every frame: fading ribbons
 * behind moving projectiles, rising sparks near colored light sources, biome-driven drifting pixel
 * particles, water ripples and falling leaves, outlines around clusters of ore, and small glows on
 * plants, crystals and dim light emitters at night. tick is meant to run once per game tick; it
 * advances every simulation and scans one horizontal layer of blocks around the player, filling
 * the shared static maps and lists. collectSubmits runs during level rendering and only reads that
 * state: it submits ore outlines as shapes and everything else as one batch of translucent
 * camera-relative triangles. All state sits in static fields, and clear wipes it when effects are
 * switched off, the player or level is missing, or the level changes.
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
import java.util.function.Predicate;

import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderContext;
import net.fabricmc.fabric.api.tag.convention.v2.ConventionalBlockTags;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.BindGroupLayouts;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.rendertype.RenderSetup;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.BiomeTags;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.BushBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.joml.Quaternionf;
import org.joml.Vector3f;

public final class CartoonWorldRenderer {
    /**
     * Smallest horizontal radius of the block scan, and also the fixed camera distance beyond
     * which night glows are skipped.
     */
    private static final int SCAN_RADIUS = 13;
    /**
     * Upper bound on tracked trails; the pruning loop in updateTrails removes entries while the
     * map holds more than this.
     */
    private static final int MAX_TRAILS = 72;
    private static final int MAX_TRAIL_POINTS = 8;
    /**
     * Longest polyline, in blocks, a trail may keep before its oldest points are dropped;
     * trimTrail always leaves at least two points.
     */
    private static final double MAX_TRAIL_LENGTH = 5.25D;
    /**
     * A jump longer than this between two ticks restarts the trail instead of drawing a long
     * segment across the gap.
     */
    private static final double MAX_TRAIL_STEP = 3.5D;
    private static final int MAX_SPARKS = 42;
    private static final int MAX_GLOW_BLOCKS = 96;
    /**
     * Single random source shared by every spawn decision; the fixed seed fixes the sequence, but
     * how many values each tick consumes depends on world state and config.
     */
    private static final Random RANDOM = new Random(5500387462751012680L);
    /**
     * Keyed by projectile UUID so a trail follows one entity across ticks.
     */
    private static final Map<UUID, Trail> TRAILS = new HashMap<>();
    private static final List<Spark> SPARKS = new ArrayList<>();
    private static final List<AmbientParticle> AMBIENT_PARTICLES = new ArrayList<>();
    /**
     * Keyed by BlockPos.asLong of the ore block; every change to this map must set
     * oreClustersDirty so the cluster cache is rebuilt.
     */
    private static final Map<Long, BlockAccent> ORES = new HashMap<>();
    /**
     * Cached result of oreClusters, valid only while oreClustersDirty is false.
     */
    private static List<OreCluster> ORE_CLUSTERS = List.of();
    private static boolean oreClustersDirty = true;
    /**
     * Same keying as ORES; filled by the scan with flowers, crystals and dimly emissive blocks.
     */
    private static final Map<Long, BlockAccent> NIGHT_GLOWS = new HashMap<>();
    /**
     * Remembers the level seen by the previous tick so a level switch can be detected and stale
     * positions dropped.
     */
    private static ClientLevel lastLevel;
    /**
     * Ever-increasing counter that selects which of the 21 layers the next scan visits.
     */
    private static int scanLayer;

    /**
     * Pipeline for every accent except ore outlines: plain position plus color vertices drawn as
     * separate triangles with translucent blending, and culling is off so quads show whichever way
     * their winding faces.
     */
    private static final RenderPipeline ACCENT_PIPELINE = RenderPipelines.register(
            RenderPipeline.builder(RenderPipelines.GLOBALS_SNIPPET)
                    .withBindGroupLayout(BindGroupLayouts.MATRICES_PROJECTION)
                    .withLocation(Identifier.fromNamespaceAndPath("symedor", "pipeline/cartoon_accents"))
                    .withVertexShader("core/position_color")
                    .withFragmentShader("core/position_color")
                    .withColorTargetState(new ColorTargetState(BlendFunction.TRANSLUCENT))
                    .withVertexBinding(0, DefaultVertexFormat.POSITION_COLOR)
                    .withPrimitiveTopology(PrimitiveTopology.TRIANGLES)
                    .withDepthStencilState(new DepthStencilState(CompareOp.GREATER_THAN_OR_EQUAL, false))
                    .withCull(false)
                    .build()
    );
    /**
     * Render type handed to submitCustomGeometry; all trails, sparks, ambient particles and glows
     * go through it in a single batch.
     */
    private static final RenderType ACCENTS = RenderType.create(
            "symedor_cartoon_accents",
            RenderSetup.builder(ACCENT_PIPELINE).createRenderSetup()
    );

    /**
     * Only static members exist, so the class is never instantiated.
     */
    private CartoonWorldRenderer() {
    }

    /**
     * Per-tick entry point; the order matters because the level check must run before any update
     * so no state from a previous level is advanced or drawn.
     */
    public static void tick(Minecraft minecraft) {
        boolean cartoonEnabled = CartoonEffectsConfig.ENABLED.get();
        boolean reactionEnabled = environmentReactionEnabled();
        // With both effect groups off, or no level or player, state is wiped every tick rather
        // than kept frozen.
        if ((!cartoonEnabled && !reactionEnabled) || minecraft.level == null || minecraft.player == null) {
            clear();
            return;
        }

        ClientLevel level = minecraft.level;
        // A different level object means positions stored so far belong to another world, so
        // everything is reset before this tick fills it again.
        if (lastLevel != level) {
            clear();
            lastLevel = level;
        }

        // When only environment reactions are enabled, trails and sparks are dropped but ambient
        // particles and the block scan keep running.
        if (cartoonEnabled) {
            updateTrails(level);
            updateSparks(level, minecraft.player.position());
        } else {
            TRAILS.clear();
            SPARKS.clear();
        }
        updateAmbientParticles(level, minecraft.player.position());
        // The scan runs whenever either group is on, because it both spawns leaves and ripples and
        // refreshes the ore and glow maps.
        scanBlockSlice(level, minecraft.player.blockPosition());
    }

    /**
     * Render entry point; it reads the state built by tick and never changes the simulations.
     */
    public static void collectSubmits(LevelRenderContext context) {
        Minecraft minecraft = Minecraft.getInstance();
        boolean cartoonEnabled = CartoonEffectsConfig.ENABLED.get();
        boolean reactionEnabled = environmentReactionEnabled();
        // While a shader pack is active nothing is submitted, but tick keeps simulating so effects
        // reappear at once when the pack is removed.
        if ((!cartoonEnabled && !reactionEnabled) || ShaderPackCompatibility.isShaderPackActive() || minecraft.level == null) {
            return;
        }

        // Every vertex and outline is placed relative to this camera position, which keeps the
        // floats passed to the GPU small.
        Vec3 camera = context.levelState().cameraRenderState.pos;
        PoseStack stack = context.poseStack();
        if (cartoonEnabled && CartoonEffectsConfig.ORE_OUTLINES.get()) {
            renderOreOutlines(context, stack, camera, minecraft.level);
        }
        boolean renderGlow = cartoonEnabled
                && isNight(minecraft.level)
                && CartoonEffectsConfig.NIGHT_PLANT_GLOW.get();
        // Skips the custom geometry submission entirely when none of the four passes would emit a
        // vertex.
        boolean renderAccents = (cartoonEnabled
                && ((CartoonEffectsConfig.PROJECTILE_TRAILS.get() && !TRAILS.isEmpty())
                || (CartoonEffectsConfig.LIGHT_SPARKS.get() && !SPARKS.isEmpty())))
                || (reactionEnabled && !AMBIENT_PARTICLES.isEmpty())
                || (renderGlow && !NIGHT_GLOWS.isEmpty());
        if (!renderAccents) {
            return;
        }

        // Rotating the unit X and Y axes by the camera orientation gives the screen's right and up
        // directions in world space; sparks, particles and glows are built from them so they
        // always face the viewer.
        Quaternionf orientation = context.levelState().cameraRenderState.orientation;
        Vector3f rightVector = new Vector3f(1.0F, 0.0F, 0.0F).rotate(orientation);
        Vector3f upVector = new Vector3f(0.0F, 1.0F, 0.0F).rotate(orientation);
        Vec3 right = new Vec3(rightVector.x, rightVector.y, rightVector.z);
        Vec3 up = new Vec3(upVector.x, upVector.y, upVector.z);
        // The lambda runs later with the batch consumer, so it captures the flags computed now;
        // all four passes write into the same translucent batch.
        context.submitNodeCollector().submitCustomGeometry(stack, ACCENTS, (pose, consumer) -> {
            if (cartoonEnabled && CartoonEffectsConfig.PROJECTILE_TRAILS.get()) {
                renderTrails(consumer, pose, camera);
            }
            if (cartoonEnabled && CartoonEffectsConfig.LIGHT_SPARKS.get()) {
                renderSparks(consumer, pose, camera, right, up);
            }
            if (reactionEnabled) {
                renderAmbientParticles(consumer, pose, camera, right, up);
            }
            if (renderGlow) {
                renderNightGlows(consumer, pose, camera, right, up);
            }
        });
    }

    /**
     * Resets every static field to its starting state, including marking the empty cluster cache
     * dirty and restarting the layer cycle.
     */
    public static void clear() {
        TRAILS.clear();
        SPARKS.clear();
        AMBIENT_PARTICLES.clear();
        ORES.clear();
        ORE_CLUSTERS = List.of();
        oreClustersDirty = true;
        NIGHT_GLOWS.clear();
        lastLevel = null;
        scanLayer = 0;
    }

    /**
     * Records one new point per moving projectile each tick, shrinks trails of stopped or vanished
     * projectiles, and prunes the map.
     */
    private static void updateTrails(ClientLevel level) {
        // Collects the UUIDs found this tick; it stays empty when trails are disabled, so every
        // trail then ages out through the second loop.
        Set<UUID> seen = new HashSet<>();
        if (CartoonEffectsConfig.PROJECTILE_TRAILS.get()) {
            for (Entity entity : level.entitiesForRendering()) {
                if (!(entity instanceof Projectile) || entity.isRemoved()) {
                    continue;
                }
                UUID id = entity.getUUID();
                seen.add(id);
                // The color is chosen once, when the trail is first created, from the entity's
                // type.
                Trail trail = TRAILS.computeIfAbsent(id, ignored -> new Trail(colorFor(entity)));

                // Samples at 45 percent of the bounding box height so the ribbon comes from near
                // the body's middle rather than its feet.
                Vec3 position = entity.position().add(0.0D, entity.getBbHeight() * 0.45D, 0.0D);
                // Below 0.05 blocks per tick (0.0025 is 0.05 squared) the projectile counts as
                // stopped, and its trail loses its oldest point each tick until it is gone.
                if (entity.getDeltaMovement().lengthSqr() < 0.0025D) {
                    if (!trail.points.isEmpty()) {
                        trail.points.removeFirst();
                    }
                } else if (trail.points.isEmpty()) {
                    trail.points.addLast(position);
                } else {
                    // A step of over 3.5 blocks restarts the trail; one under about 0.077 blocks
                    // (the root of 0.006) is skipped so points are not stacked on each other.
                    double stepSquared = trail.points.peekLast().distanceToSqr(position);
                    if (stepSquared > MAX_TRAIL_STEP * MAX_TRAIL_STEP) {
                        trail.points.clear();
                        trail.points.addLast(position);
                    } else if (stepSquared > 0.006D) {
                        trail.points.addLast(position);
                    }
                    trimTrail(trail);
                }
                // Any projectile found this tick resets its absence counter, even if no point was
                // added.
                trail.missingTicks = 0;
            }
        }

        // Trails not seen this tick lose one point per tick and are removed once missing for eight
        // ticks (the counter must exceed 7).
        Iterator<Map.Entry<UUID, Trail>> iterator = TRAILS.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<UUID, Trail> entry = iterator.next();
            Trail trail = entry.getValue();
            if (!seen.contains(entry.getKey())) {
                trail.missingTicks++;
                if (!trail.points.isEmpty()) {
                    trail.points.removeFirst();
                }
            }
            // The size test is read before each removal, so with 75 trails the first three entries
            // visited, in hash map order, are removed and the map ends at 72.
            if (trail.missingTicks > 7 || TRAILS.size() > MAX_TRAILS) {
                iterator.remove();
            }
        }
    }

    /**
     * Enforces the point cap first, then the length cap; the second loop stops at two points, so a
     * single very long segment survives as is.
     */
    private static void trimTrail(Trail trail) {
        while (trail.points.size() > MAX_TRAIL_POINTS) {
            trail.points.removeFirst();
        }
        // Example: points three blocks apart give a three-point trail of length 6, which exceeds
        // 5.25, so the oldest is dropped and two points spanning 3 blocks remain.
        while (trail.points.size() > 2 && trailLength(trail.points) > MAX_TRAIL_LENGTH) {
            trail.points.removeFirst();
        }
    }

    /**
     * Sums the distances between consecutive points; an empty or single-point deque gives 0.
     */
    private static double trailLength(ArrayDeque<Vec3> points) {
        double length = 0.0D;
        Vec3 previous = null;
        for (Vec3 point : points) {
            if (previous != null) {
                length += previous.distanceTo(point);
            }
            previous = point;
        }
        return length;
    }

    /**
     * Moves and ages existing sparks, then spawns at most one new spark per tick near a randomly
     * chosen colored light source.
     */
    private static void updateSparks(ClientLevel level, Vec3 center) {
        Iterator<Spark> iterator = SPARKS.iterator();
        while (iterator.hasNext()) {
            Spark spark = iterator.next();
            spark.age++;
            spark.position = spark.position.add(spark.velocity);
            // The spark is moved before the age test, so it still moves on its final tick before
            // removal.
            if (spark.age >= spark.lifetime) {
                iterator.remove();
            }
        }

        // A new spark appears on roughly 42 percent of eligible ticks; the random draw only
        // happens when sparks are enabled and below the cap, thanks to short-circuit evaluation.
        if (!CartoonEffectsConfig.LIGHT_SPARKS.get() || SPARKS.size() >= MAX_SPARKS || RANDOM.nextFloat() > 0.42F) {
            return;
        }
        // The list comes from the light manager for the player's position; an empty list means no
        // spark this tick.
        List<ColoredLightSource> lights = ColoredLightManager.updateAndGet(level, center);
        if (lights.isEmpty()) {
            return;
        }
        ColoredLightSource source = lights.get(RANDOM.nextInt(lights.size()));
        // Origin lies within 0.6 blocks of the block center horizontally and from 0.1 below to 0.9
        // above it.
        Vec3 origin = Vec3.atCenterOf(source.pos()).add(
                (RANDOM.nextDouble() - 0.5D) * 1.2D,
                RANDOM.nextDouble() - 0.1D,
                (RANDOM.nextDouble() - 0.5D) * 1.2D
        );
        // Sparks drift slowly upward at 0.008 to 0.026 blocks per tick with a slight sideways
        // wander and live 18 to 39 ticks.
        SPARKS.add(new Spark(
                origin,
                new Vec3((RANDOM.nextDouble() - 0.5D) * 0.012D, 0.008D + RANDOM.nextDouble() * 0.018D, (RANDOM.nextDouble() - 0.5D) * 0.012D),
                source.rgb(),
                18 + RANDOM.nextInt(22)
        ));
    }

    /**
     * Moves every ambient particle by its velocity, a shared wind and a per-kind flutter, removes
     * expired or distant ones, then tries one biome spawn.
     */
    private static void updateAmbientParticles(ClientLevel level, Vec3 center) {
        Iterator<AmbientParticle> iterator = AMBIENT_PARTICLES.iterator();
        // The wind follows game time: the X part repeats every 2π/0.014, about 449 ticks, and the
        // Z part uses 0.73 times that frequency plus a phase, so the two never line up and the
        // wind direction keeps turning.
        double time = level.getGameTime() * 0.014D;
        double windX = Math.cos(time)
                * 0.018D
                * AtmosphereConfig.WIND_STRENGTH.get();
        double windZ = Math.sin(time * 0.73D + 1.4D)
                * 0.018D
                * AtmosphereConfig.WIND_STRENGTH.get();
        while (iterator.hasNext()) {
            AmbientParticle particle = iterator.next();
            particle.age++;
            double flutterX = 0.0D;
            double flutterY = 0.0D;
            double flutterZ = 0.0D;
            // Falling kinds sway only sideways; fireflies and end motes wobble on all three axes.
            // Each phase includes the particle's own coordinate so neighbors do not move in
            // lockstep.
            if (particle.kind == AmbientKind.SNOW || particle.kind == AmbientKind.SEED || particle.kind == AmbientKind.LEAF || particle.kind == AmbientKind.NEEDLE) {
                flutterX = Math.sin((particle.age + particle.position.z) * 0.17D) * 0.012D;
                flutterZ = Math.cos((particle.age + particle.position.x) * 0.13D) * 0.010D;
            } else if (particle.kind == AmbientKind.FIREFLY || particle.kind == AmbientKind.END_MOTE) {
                flutterX = Math.sin((particle.age + particle.position.y) * 0.21D) * 0.010D;
                flutterY = Math.cos((particle.age + particle.position.x) * 0.16D) * 0.006D;
                flutterZ = Math.sin((particle.age + particle.position.z) * 0.19D) * 0.010D;
            }
            // windInfluence scales how strongly the shared wind pushes each particle; ripples use
            // 0 and stay in place.
            particle.position = particle.position.add(
                    particle.velocity.x + windX * particle.windInfluence + flutterX,
                    particle.velocity.y + flutterY,
                    particle.velocity.z + windZ * particle.windInfluence + flutterZ
            );
            double particleDistance = AtmosphereConfig.PIXEL_PARTICLE_DISTANCE.get();
            // Particles are also removed once they are further from the player than the configured
            // pixel particle distance, so moving away clears them.
            if (particle.age >= particle.lifetime || particle.position.distanceToSqr(center) > particleDistance * particleDistance) {
                iterator.remove();
            }
        }

        // Turning particles off still lets existing ones be processed above, then drops them all
        // in one step.
        if (!pixelParticlesEnabled()) {
            AMBIENT_PARTICLES.clear();
            return;
        }
        if (AMBIENT_PARTICLES.size() >= ambientParticleLimit()) {
            return;
        }
        spawnBiomeAtmosphere(level, center);
    }

    /**
     * Rolls for at most one particle per tick in a random spot around the player, with kind,
     * color, motion and chance chosen by the biome class at the player's block.
     */
    private static void spawnBiomeAtmosphere(ClientLevel level, Vec3 center) {
        BlockPos position = BlockPos.containing(center);
        // Nothing spawns while the player's block holds fluid.
        if (!level.getFluidState(position).isEmpty()) {
            return;
        }
        Holder<Biome> holder = level.getBiome(position);
        Biome biome = holder.value();
        BiomeAtmosphere atmosphere = classifyBiome(level, position, holder, biome);
        if (!biomeParticleGroupEnabled(atmosphere)) {
            return;
        }
        boolean night = isNight(level);
        float rain = level.getRainLevel(1.0F);
        // Base spawn chance per tick for each class; the switch covers every constant, so adding a
        // class requires a value here.
        float chance = switch (atmosphere) {
            case FOREST, SAVANNA, RIVER, TAIGA, LUSH -> 0.25F;
            case JUNGLE, WETLAND, FROZEN -> 0.34F;
            case PLAINS, CAVE -> 0.20F;
            case ARID, BADLANDS, MOUNTAIN, OCEAN -> 0.29F;
            case NETHER, END -> 0.42F;
        };

        // Rain suppresses hot dry classes and boosts wet ones: at full rain an arid chance of 0.29
        // becomes 0.29 × 0.12 ≈ 0.035, while an ocean chance becomes 0.29 × 1.58 ≈ 0.46.
        if (atmosphere == BiomeAtmosphere.ARID || atmosphere == BiomeAtmosphere.BADLANDS || atmosphere == BiomeAtmosphere.SAVANNA) {
            chance *= 1.0F - rain * 0.88F;
        } else if (atmosphere == BiomeAtmosphere.OCEAN || atmosphere == BiomeAtmosphere.RIVER || atmosphere == BiomeAtmosphere.WETLAND) {
            chance *= 1.0F + rain * 0.58F;
        }
        chance *= AtmosphereConfig.PIXEL_PARTICLE_DENSITY.get().floatValue();

        // Capping at 0.92 keeps some ticks without a spawn even at very high density settings.
        if (RANDOM.nextFloat() >= Math.min(chance, 0.92F)) {
            return;
        }
        // Spawn points fall on a ring 2.5 to 15.5 blocks from the player and 0.3 to 5.5 blocks
        // above the player's position.
        double angle = RANDOM.nextDouble() * Mth.TWO_PI;
        double distance = 2.5D + RANDOM.nextDouble() * 13.0D;
        Vec3 spawn = center.add(
                Math.cos(angle) * distance,
                0.3D + RANDOM.nextDouble() * 5.2D,
                Math.sin(angle) * distance
        );
        int foliage = biome.getFoliageColor();
        int water = biome.getWaterColor();

        // Each case passes a lifetime range, a size range, a kind and a wind influence to
        // addAmbient; colors are fixed, taken from the biome, or picked between two fixed values.
        switch (atmosphere) {
            case ARID -> addAmbient(
                    spawn,
                    new Vec3(0.010D + RANDOM.nextDouble() * 0.016D, 0.003D + RANDOM.nextDouble() * 0.008D, (RANDOM.nextDouble() - 0.5D) * 0.012D),
                    0xE6AC4F,
                    70,
                    130,
                    0.055D,
                    0.105D,
                    AmbientKind.DUST,
                    1.15D
            );
            case BADLANDS -> addAmbient(
                    spawn,
                    new Vec3(0.014D + RANDOM.nextDouble() * 0.022D, 0.002D + RANDOM.nextDouble() * 0.007D, (RANDOM.nextDouble() - 0.5D) * 0.016D),
                    RANDOM.nextBoolean() ? 0xC86838 : 0xE49A55,
                    62,
                    118,
                    0.055D,
                    0.110D,
                    AmbientKind.DUST,
                    1.28D
            );
            case SAVANNA -> addAmbient(
                    spawn,
                    new Vec3(0.006D + RANDOM.nextDouble() * 0.012D, 0.001D + RANDOM.nextDouble() * 0.005D, (RANDOM.nextDouble() - 0.5D) * 0.010D),
                    0xE7D08A,
                    72,
                    135,
                    0.045D,
                    0.085D,
                    AmbientKind.SEED,
                    1.12D
            );
            case FROZEN -> addAmbient(
                    spawn,
                    new Vec3(0.0D, -0.010D - RANDOM.nextDouble() * 0.012D, 0.0D),
                    0xE7F7FF,
                    85,
                    150,
                    0.055D,
                    0.105D,
                    AmbientKind.SNOW,
                    0.85D
            );
            case FOREST -> {
                // Forest nights in light rain give fireflies 62 percent of the time; otherwise
                // pollen tinted with the biome foliage color rises slowly.
                if (night && rain < 0.35F && RANDOM.nextFloat() < 0.62F) {
                    addAmbient(spawn, Vec3.ZERO, 0xD8FF72, 55, 105, 0.045D, 0.075D, AmbientKind.FIREFLY, 0.18D);
                } else {
                    addAmbient(spawn, new Vec3(0.0D, 0.004D, 0.0D), foliage, 65, 125, 0.040D, 0.075D, AmbientKind.POLLEN, 0.72D);
                }
            }
            case TAIGA -> addAmbient(
                    spawn,
                    new Vec3(0.0D, -0.007D - RANDOM.nextDouble() * 0.008D, 0.0D),
                    RANDOM.nextFloat() < 0.25F ? 0xD9F1EA : foliage,
                    72,
                    138,
                    0.048D,
                    0.088D,
                    AmbientKind.NEEDLE,
                    0.82D
            );
            case JUNGLE -> {
                // Jungle nights tint half the particles with a fixed green, and fireflies need
                // both night and rain below 0.42.
                int color = night && RANDOM.nextBoolean() ? 0x8CFF8A : foliage;
                AmbientKind kind = night && rain < 0.42F && RANDOM.nextFloat() < 0.55F
                        ? AmbientKind.FIREFLY
                        : AmbientKind.SPORE;
                addAmbient(spawn, new Vec3(0.0D, 0.004D + RANDOM.nextDouble() * 0.007D, 0.0D), color, 70, 135, 0.050D, 0.095D, kind, 0.48D);
            }
            case WETLAND -> {
                // Wetlands always give fireflies at night and in 38 percent of daytime spawns; the
                // rest are spores in the biome water color.
                AmbientKind kind = night || RANDOM.nextFloat() < 0.38F ? AmbientKind.FIREFLY : AmbientKind.SPORE;
                int color = kind == AmbientKind.FIREFLY ? 0xA7FF6A : water;
                // Water-related classes replace the spawn height with a low band just above the
                // player's position, here 0.25 to 2.45 blocks.
                Vec3 lowSpawn = new Vec3(spawn.x, center.y + 0.25D + RANDOM.nextDouble() * 2.2D, spawn.z);
                addAmbient(lowSpawn, new Vec3(0.0D, 0.003D, 0.0D), color, 70, 135, 0.050D, 0.095D, kind, 0.34D);
            }
            case OCEAN -> {
                Vec3 lowSpawn = new Vec3(spawn.x, center.y + 0.20D + RANDOM.nextDouble() * 1.8D, spawn.z);
                addAmbient(
                        lowSpawn,
                        new Vec3((RANDOM.nextDouble() - 0.5D) * 0.014D, 0.016D + RANDOM.nextDouble() * 0.020D, (RANDOM.nextDouble() - 0.5D) * 0.014D),
                        water,
                        35,
                        72,
                        0.040D,
                        0.075D,
                        AmbientKind.SPRAY,
                        0.55D
                );
            }
            case RIVER -> {
                Vec3 lowSpawn = new Vec3(spawn.x, center.y + 0.15D + RANDOM.nextDouble() * 1.35D, spawn.z);
                addAmbient(
                        lowSpawn,
                        new Vec3((RANDOM.nextDouble() - 0.5D) * 0.010D, 0.010D + RANDOM.nextDouble() * 0.015D, (RANDOM.nextDouble() - 0.5D) * 0.010D),
                        water,
                        42,
                        82,
                        0.038D,
                        0.068D,
                        AmbientKind.SPRAY,
                        0.38D
                );
            }
            // Mountain flecks drift steadily toward positive X and Z and have the largest wind
            // influence, so they streak across the view.
            case MOUNTAIN -> addAmbient(
                    spawn,
                    new Vec3(0.035D + RANDOM.nextDouble() * 0.035D, (RANDOM.nextDouble() - 0.5D) * 0.006D, 0.010D + RANDOM.nextDouble() * 0.020D),
                    0xEAF6FF,
                    38,
                    78,
                    0.040D,
                    0.070D,
                    AmbientKind.WIND_FLECK,
                    1.45D
            );
            case LUSH -> {
                AmbientKind kind = night && RANDOM.nextFloat() < 0.46F ? AmbientKind.FIREFLY : AmbientKind.POLLEN;
                int color = kind == AmbientKind.FIREFLY ? 0xE9FF78 : foliage;
                addAmbient(spawn, new Vec3(0.0D, 0.004D, 0.0D), color, 60, 118, 0.042D, 0.080D, kind, 0.58D);
            }
            case PLAINS -> addAmbient(
                    spawn,
                    new Vec3(0.0D, 0.002D + RANDOM.nextDouble() * 0.006D, 0.0D),
                    night ? 0xC8E3B2 : 0xFFF1B0,
                    65,
                    125,
                    0.040D,
                    0.075D,
                    AmbientKind.SEED,
                    0.95D
            );
            // Cave dust barely moves and almost ignores the wind because the spot has no view of
            // the sky.
            case CAVE -> addAmbient(
                    spawn,
                    new Vec3((RANDOM.nextDouble() - 0.5D) * 0.004D, -0.002D - RANDOM.nextDouble() * 0.004D, (RANDOM.nextDouble() - 0.5D) * 0.004D),
                    0xA7A39A,
                    70,
                    130,
                    0.035D,
                    0.065D,
                    AmbientKind.CAVE_DUST,
                    0.08D
            );
            case NETHER -> {
                // Nether spawns are rising embers 62 percent of the time and sinking grey ash
                // otherwise; the same flag chooses velocity, color and kind.
                boolean ember = RANDOM.nextFloat() < 0.62F;
                addAmbient(
                        spawn,
                        new Vec3((RANDOM.nextDouble() - 0.5D) * 0.012D, ember ? 0.018D + RANDOM.nextDouble() * 0.018D : -0.008D - RANDOM.nextDouble() * 0.010D, (RANDOM.nextDouble() - 0.5D) * 0.012D),
                        ember ? 0xFF6A24 : 0x76635B,
                        48,
                        100,
                        0.045D,
                        0.085D,
                        ember ? AmbientKind.EMBER : AmbientKind.ASH,
                        0.55D
                );
            }
            case END -> addAmbient(
                    spawn,
                    new Vec3((RANDOM.nextDouble() - 0.5D) * 0.010D, 0.002D + RANDOM.nextDouble() * 0.010D, (RANDOM.nextDouble() - 0.5D) * 0.010D),
                    RANDOM.nextBoolean() ? 0xC38CFF : 0x7DE0D1,
                    75,
                    145,
                    0.050D,
                    0.095D,
                    AmbientKind.END_MOTE,
                    0.16D
            );
        }
    }

    /**
     * Tests run in a fixed order and the first match wins: dimension tags, then sky exposure, then
     * water tags, then temperature, then land tags, then climate thresholds.
     */
    private static BiomeAtmosphere classifyBiome(ClientLevel level, BlockPos position, Holder<Biome> holder, Biome biome) {
        if (holder.is(BiomeTags.IS_NETHER)) return BiomeAtmosphere.NETHER;
        if (holder.is(BiomeTags.IS_END)) return BiomeAtmosphere.END;
        // Checking the block above the player makes any covered Overworld spot a cave, whatever
        // its biome.
        boolean exposed = level.canSeeSky(position.above());
        if (!exposed) return BiomeAtmosphere.CAVE;
        if (holder.is(BiomeTags.IS_OCEAN) || holder.is(BiomeTags.IS_RIVER)) {
            if (holder.is(BiomeTags.IS_OCEAN)) return BiomeAtmosphere.OCEAN;
            return BiomeAtmosphere.RIVER;
        }
        float temperature = biome.getBaseTemperature();
        float downfall = AtmosphereEngine.exactDownfall(biome);
        // Cold wins over the land tags below it, so a taiga-tagged biome colder than 0.20 gives
        // FROZEN instead of TAIGA.
        if (temperature < 0.20F) return BiomeAtmosphere.FROZEN;
        if (holder.is(BiomeTags.IS_JUNGLE)) return BiomeAtmosphere.JUNGLE;
        if (holder.is(BiomeTags.IS_TAIGA)) return BiomeAtmosphere.TAIGA;
        if (holder.is(BiomeTags.IS_FOREST)) return BiomeAtmosphere.FOREST;
        if (holder.is(BiomeTags.IS_BADLANDS)) return BiomeAtmosphere.BADLANDS;
        if (holder.is(BiomeTags.IS_SAVANNA)) return BiomeAtmosphere.SAVANNA;
        // Only reached when no badlands or savanna tag matched; for example temperature 2.0 with
        // downfall 0.0 gives ARID.
        if (temperature > 0.82F && downfall < 0.30F) return BiomeAtmosphere.ARID;
        if (holder.is(BiomeTags.IS_MOUNTAIN) || holder.is(BiomeTags.IS_HILL)) return BiomeAtmosphere.MOUNTAIN;
        // Wetland needs both high downfall and warmth; any remaining biome with downfall above
        // 0.48 counts as lush, and the rest as plains.
        if (downfall > 0.72F && temperature > 0.62F) return BiomeAtmosphere.WETLAND;
        if (downfall > 0.48F) return BiomeAtmosphere.LUSH;
        return BiomeAtmosphere.PLAINS;
    }

    /**
     * Adds one particle with a random lifetime and size drawn from the given ranges, unless the
     * list is already at its limit.
     */
    private static void addAmbient(
            Vec3 position,
            Vec3 velocity,
            int rgb,
            int minimumLifetime,
            int maximumLifetime,
            double minimumSize,
            double maximumSize,
            AmbientKind kind,
            double windInfluence
    ) {
        if (AMBIENT_PARTICLES.size() >= ambientParticleLimit()) {
            return;
        }
        // The lifetime range includes both ends: 70 and 130 give 70 to 130 ticks. Math.max keeps
        // the bound positive, so a maximum below the minimum just yields the minimum.
        int lifetime = minimumLifetime + RANDOM.nextInt(Math.max(1, maximumLifetime - minimumLifetime + 1));
        // Size is uniform from the minimum up to, but not including, the maximum.
        double size = minimumSize + RANDOM.nextDouble() * Math.max(0.0D, maximumSize - minimumSize);
        AMBIENT_PARTICLES.add(new AmbientParticle(
                position,
                velocity,
                rgb,
                lifetime,
                size,
                kind,
                windInfluence
        ));
    }

    // Scans one horizontal layer per tick, cycling through 21 layers around the player.
    private static void scanBlockSlice(ClientLevel level, BlockPos center) {
        // The layer offset runs from -10 to +10 around the player's current Y, so layers follow
        // the player as they move. floorMod keeps the offset in 0..20 even after scanLayer wraps past
        // Integer.MAX_VALUE.
        int y = center.getY() - 10 + Math.floorMod(scanLayer++, 21);
        // One mutable cursor is reused for every column, so anything stored in a map must be
        // copied with immutable().
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        // The scan widens with the ore outline distance so outlines can reach that far, but never
        // shrinks below 13 blocks.
        int scanRadius = Math.max(SCAN_RADIUS, CartoonEffectsConfig.ORE_OUTLINE_DISTANCE.get());
        // Eviction drops entries more than 10 blocks above or below the player, outside the layers
        // the scan cycles through, and measures horizontal distance against a circle of radius
        // scanRadius + 2, while the scan covers a square. With the minimum radius of 13, the
        // circle's radius is 15 but the square's corners lie about 18.4 blocks out. Entries found
        // there are therefore dropped again on the next tick's eviction.
        long maximumDistanceSquared = (long) (scanRadius + 2) * (scanRadius + 2);
        Predicate<Map.Entry<Long, BlockAccent>> outOfRange = entry ->
                horizontalDistanceSquared(entry.getKey(), center) > maximumDistanceSquared
                        || Math.abs(entry.getValue().pos.getY() - center.getY()) > 10;
        // Only a real removal from ORES invalidates the cluster cache.
        if (ORES.entrySet().removeIf(outOfRange)) {
            oreClustersDirty = true;
        }
        NIGHT_GLOWS.entrySet().removeIf(outOfRange);

        // Covers a square of (2r+1)² columns in the current layer; at radius 13 that is 729 blocks
        // per tick.
        for (int dz = -scanRadius; dz <= scanRadius; dz++) {
            for (int dx = -scanRadius; dx <= scanRadius; dx++) {
                cursor.set(center.getX() + dx, y, center.getZ() + dz);
                long key = cursor.asLong();
                // Blocks in unloaded chunks are not read, and any accent stored at that position
                // is dropped.
                if (!level.hasChunkAt(cursor)) {
                    if (ORES.remove(key) != null) {
                        oreClustersDirty = true;
                    }
                    NIGHT_GLOWS.remove(key);
                    continue;
                }
                BlockState state = level.getBlockState(cursor);

                // Blocks spawn particles only while the shared list is below its limit; the limit
                // is checked once per block, so a block adds at most one particle.
                if (pixelParticlesEnabled() && AMBIENT_PARTICLES.size() < ambientParticleLimit()) {
                    // Each leaf block scanned has a 0.32 percent chance to shed a leaf colored
                    // from its texture, with a fixed green fallback.
                    if (AtmosphereConfig.FALLING_LEAVES_ENABLED.get()
                            && state.is(BlockTags.LEAVES)
                            && RANDOM.nextFloat() < 0.0032F) {
                        int rgb = BlockTextureLightColor.find(state, level, cursor, 0x78B84A);
                        Vec3 start = Vec3.atCenterOf(cursor).add(
                                (RANDOM.nextDouble() - 0.5D) * 0.8D,
                                (RANDOM.nextDouble() - 0.5D) * 0.7D,
                                (RANDOM.nextDouble() - 0.5D) * 0.8D
                        );
                        // Falling leaves sink 0.012 to 0.024 blocks per tick, live 65 to 134 ticks
                        // and take the full wind.
                        AMBIENT_PARTICLES.add(new AmbientParticle(
                                start,
                                new Vec3(0.0D, -0.012D - RANDOM.nextDouble() * 0.012D, 0.0D),
                                rgb,
                                65 + RANDOM.nextInt(70),
                                0.070D + RANDOM.nextDouble() * 0.055D,
                                AmbientKind.LEAF,
                                1.0D
                        ));
                    } else if (AtmosphereConfig.SURFACE_RIPPLES_ENABLED.get()
                            && !state.getFluidState().isEmpty()
                            && level.getBlockState(cursor.above()).isAir()
                            && (level.getRainLevel(1.0F) > 0.08F || RANDOM.nextFloat() < 0.0014F)) {
                        int rgb = level.getBiome(cursor).value().getWaterColor();
                        // The ripple sits just over one block above the fluid block's base, at a
                        // random point within its square.
                        AMBIENT_PARTICLES.add(new AmbientParticle(
                                new Vec3(cursor.getX() + RANDOM.nextDouble(), cursor.getY() + 1.015D, cursor.getZ() + RANDOM.nextDouble()),
                                Vec3.ZERO,
                                rgb,
                                24 + RANDOM.nextInt(18),
                                0.160D,
                                AmbientKind.RIPPLE,
                                0.0D
                        ));
                    }
                }

                // At the ore cap, blocks already stored keep being refreshed, but no new positions
                // are added.
                int maximumOres = CartoonEffectsConfig.ORE_OUTLINE_MAX_COUNT.get();
                if (CartoonEffectsConfig.ORE_OUTLINES.get()
                        && state.is(ConventionalBlockTags.ORES)
                        && (ORES.containsKey(key) || ORES.size() < maximumOres)) {
                    int rgb = BlockTextureLightColor.find(state, level, cursor, 0x74D9FF);
                    BlockAccent accent = new BlockAccent(cursor.immutable(), rgb);
                    // put returns the previous entry, and records compare by position and color,
                    // so the cache is invalidated only for a new ore or a changed color.
                    if (!accent.equals(ORES.put(key, accent))) {
                        oreClustersDirty = true;
                    }
                } else if (ORES.remove(key) != null) {
                    oreClustersDirty = true;
                }

                // Flowers include the conventional flower tag plus every block whose class extends
                // BushBlock.
                boolean flower = state.is(ConventionalBlockTags.FLOWERS) || state.getBlock() instanceof BushBlock;
                boolean crystal = state.is(ConventionalBlockTags.BUDS)
                        || state.is(ConventionalBlockTags.CLUSTERS)
                        || state.is(BlockTags.CRYSTAL_SOUND_BLOCKS);
                // Emission from 1 to 10 counts as soft light; brighter emitters and dark blocks
                // are not treated as glowing by this test.
                boolean softlyEmissive = state.getLightEmission() > 0 && state.getLightEmission() <= 10;
                // Once the map holds MAX_GLOW_BLOCKS entries, only blocks already stored are kept.
                if ((flower || crystal || softlyEmissive)
                        && (NIGHT_GLOWS.containsKey(key) || NIGHT_GLOWS.size() < MAX_GLOW_BLOCKS)) {
                    // The fallback color is used when no color is found from the block texture;
                    // crystals and other blocks get different fallbacks.
                    int fallback = crystal ? 0xC78CFF : 0xFFE08C;
                    int rgb = BlockTextureLightColor.find(state, level, cursor, fallback);
                    NIGHT_GLOWS.put(key, new BlockAccent(cursor.immutable(), rgb));
                } else {
                    NIGHT_GLOWS.remove(key);
                }
            }
        }
    }

    /**
     * Draws one outline shape per ore cluster near the camera, with pulsing alpha, configured
     * brightness and optional visibility through blocks.
     */
    private static void renderOreOutlines(LevelRenderContext context, PoseStack stack, Vec3 camera, ClientLevel level) {
        List<OreCluster> clusters = oreClusters();
        if (clusters.isEmpty()) {
            return;
        }
        boolean spectatorVision = spectatorOreVisionActive(level, camera);
        // Spectator vision always shows outlines through blocks, regardless of the occlusion
        // setting.
        boolean hideBehindBlocks = CartoonEffectsConfig.ORE_OUTLINE_OCCLUSION.get() && !spectatorVision;
        double maximumDistance = CartoonEffectsConfig.ORE_OUTLINE_DISTANCE.get();
        double maximumDistanceSquared = maximumDistance * maximumDistance;
        float lineWidth = CartoonEffectsConfig.ORE_OUTLINE_THICKNESS.get().floatValue();
        float opacity = CartoonEffectsConfig.ORE_OUTLINE_OPACITY.get().floatValue();
        float brightness = CartoonEffectsConfig.ORE_OUTLINE_BRIGHTNESS.get().floatValue();
        long gameTime = level.getGameTime();

        for (OreCluster cluster : clusters) {
            // A cluster is drawn when any of its blocks has its center within range, so a large
            // vein stays outlined while partly out of range.
            if (!cluster.isWithin(camera, maximumDistanceSquared)) {
                continue;
            }
            float pulseAmount = CartoonEffectsConfig.ORE_OUTLINE_PULSE.get().floatValue();
            // The sine repeats about every 52 ticks (2π/0.12), and the anchor's packed position
            // shifts the phase so separate clusters pulse out of step.
            float pulse = 0.88F + pulseAmount * (float) Math.sin((gameTime + cluster.anchor.asLong() * 0.01D) * 0.12D);
            // Example: opacity 0.8 and pulse 0.88 give round(179.52) = 180; the result is held
            // between 8 and 255.
            int alpha = Mth.clamp(Math.round(255.0F * opacity * pulse), 8, 255);
            // Alpha goes in the top byte over the brightened color; in spectator vision brightness
            // is raised by 0.30 and capped at 1.
            int color = (alpha << 24) | brighten(cluster.rgb, spectatorVision ? Math.min(1.0F, brightness + 0.30F) : brightness);

            // The push and pop keep each cluster's translation from leaking into the next cluster
            // or into later rendering.
            stack.pushPose();
            // Cluster shapes are built relative to their anchor block, so the pose is moved to the
            // anchor's camera-relative position first.
            stack.translate(cluster.anchor.getX() - camera.x, cluster.anchor.getY() - camera.y, cluster.anchor.getZ() - camera.z);
            // The last argument is true when outlines should not be hidden behind blocks;
            // spectator vision also widens the lines by one unit.
            context.submitNodeCollector().submitShapeOutline(
                    stack,
                    cluster.shape,
                    RenderTypes.LINES_TRANSLUCENT,
                    color,
                    spectatorVision ? lineWidth + 1.0F : lineWidth,
                    !hideBehindBlocks
            );
            stack.popPose();
        }
    }

    /**
     * True only when the setting is on, the local player is a spectator and the camera sits inside
     * a block with a collision shape.
     */
    private static boolean spectatorOreVisionActive(ClientLevel level, Vec3 camera) {
        Minecraft minecraft = Minecraft.getInstance();
        if (!CartoonEffectsConfig.ORE_SPECTATOR_XRAY.get()
                || minecraft.player == null
                || !minecraft.player.isSpectator()) {
            return false;
        }
        BlockPos cameraBlock = BlockPos.containing(camera);
        BlockState cameraState = level.getBlockState(cameraBlock);
        return !cameraState.getCollisionShape(level, cameraBlock).isEmpty();
    }

    // Groups adjacent ore blocks into clusters with a flood fill.
    private static List<OreCluster> oreClusters() {
        // Returns the cached list until a change to ORES has set the dirty flag.
        if (!oreClustersDirty) {
            return ORE_CLUSTERS;
        }

        // Works on a copy so ORES is left intact; removing a block from the copy marks it as
        // claimed.
        Map<Long, BlockAccent> remaining = new HashMap<>(ORES);
        List<OreCluster> clusters = new ArrayList<>();
        ArrayDeque<BlockAccent> queue = new ArrayDeque<>();
        while (!remaining.isEmpty()) {
            // Any unclaimed block seeds the next cluster; it is removed before queueing so no
            // block is queued twice.
            BlockAccent first = remaining.values().iterator().next();
            remaining.remove(first.pos.asLong());
            queue.add(first);

            List<BlockAccent> members = new ArrayList<>();
            while (!queue.isEmpty()) {
                BlockAccent current = queue.removeFirst();
                members.add(current);
                // Only the six face neighbors connect blocks, so ores touching just by an edge or
                // corner form separate clusters.
                for (Direction direction : Direction.values()) {
                    BlockAccent neighbor = remaining.remove(current.pos.relative(direction).asLong());
                    if (neighbor != null) {
                        queue.addLast(neighbor);
                    }
                }
            }
            clusters.add(createOreCluster(members));
        }
        // An unmodifiable copy is cached and returned, so callers cannot change the cache.
        ORE_CLUSTERS = List.copyOf(clusters);
        oreClustersDirty = false;
        return ORE_CLUSTERS;
    }

    /**
     * Merges the members into one shape around the first member and averages their colors channel
     * by channel.
     */
    private static OreCluster createOreCluster(List<BlockAccent> members) {
        BlockPos anchor = members.getFirst().pos;
        VoxelShape shape = Shapes.empty();
        long red = 0L;
        long green = 0L;
        long blue = 0L;
        List<BlockPos> positions = new ArrayList<>(members.size());
        for (BlockAccent member : members) {
            BlockPos pos = member.pos;
            positions.add(pos);
            int dx = pos.getX() - anchor.getX();
            int dy = pos.getY() - anchor.getY();
            int dz = pos.getZ() - anchor.getZ();
            // Each block becomes a unit box offset from the anchor, and the union forms a single
            // outline around the whole vein.
            shape = Shapes.or(shape, Shapes.box(dx, dy, dz, dx + 1.0D, dy + 1.0D, dz + 1.0D));
            red += (member.rgb >> 16) & 0xFF;
            green += (member.rgb >> 8) & 0xFF;
            blue += member.rgb & 0xFF;
        }
        int count = Math.max(1, members.size());
        // Example: members 0xFF0000 and 0x0000FF average to red 127, green 0 and blue 127, that is
        // 0x7F007F; integer division drops the remainder.
        int rgb = ((int) (red / count) << 16) | ((int) (green / count) << 8) | (int) (blue / count);
        // optimize merges the unit boxes into simpler geometry before the shape is cached and
        // drawn every frame.
        return new OreCluster(anchor, shape.optimize(), rgb, List.copyOf(positions));
    }

    /**
     * Moves each channel toward 255 by the given fraction: red 100 with amount 0.5 gains
     * round(77.5) = 78 and becomes 178. The clamp keeps amounts outside 0 to 1 from leaving the 0
     * to 255 range.
     */
    private static int brighten(int rgb, float amount) {
        int red = (rgb >> 16) & 0xFF;
        int green = (rgb >> 8) & 0xFF;
        int blue = rgb & 0xFF;
        red += Math.round((255 - red) * amount);
        green += Math.round((255 - green) * amount);
        blue += Math.round((255 - blue) * amount);
        return (Mth.clamp(red, 0, 255) << 16)
                | (Mth.clamp(green, 0, 255) << 8)
                | Mth.clamp(blue, 0, 255);
    }

    /**
     * Draws each trail as a ribbon of quads from its oldest point to its newest, widening and
     * becoming more opaque toward the head.
     */
    private static void renderTrails(VertexConsumer consumer, PoseStack.Pose pose, Vec3 camera) {
        for (Trail trail : TRAILS.values()) {
            if (trail.points.size() < 2) {
                continue;
            }
            Vec3 previous = null;
            int index = 0;
            for (Vec3 point : trail.points) {
                if (previous != null) {
                    Vec3 direction = point.subtract(previous);
                    Vec3 view = point.subtract(camera);
                    // The cross product of the segment and the line of sight is perpendicular to
                    // both, so the ribbon lies flat toward the camera.
                    Vec3 side = direction.cross(view);
                    // A segment pointing straight at the camera has no usable side vector, so it
                    // is skipped.
                    if (side.lengthSqr() > 1.0E-6D) {
                        // index is the position of the segment's end point; with 8 points the
                        // newest segment has half-width 0.025 + 0.045 × 7/8 ≈ 0.064.
                        double width = 0.025D + 0.045D * index / trail.points.size();
                        side = side.normalize().scale(width);
                        // The older end gets alpha0 and the newer end alpha1; with 4 points the
                        // first segment runs from 0.04 to 0.06 + 0.42/4 = 0.165.
                        float alpha0 = 0.04F + 0.34F * (index - 1) / trail.points.size();
                        float alpha1 = 0.06F + 0.42F * index / trail.points.size();
                        quad(consumer, pose, previous.subtract(side), previous.add(side), point.add(side), point.subtract(side), camera, trail.color, alpha0, alpha1);
                    }
                }
                previous = point;
                index++;
            }
        }
    }

    private static void renderSparks(VertexConsumer consumer, PoseStack.Pose pose, Vec3 camera, Vec3 right, Vec3 up) {
        for (Spark spark : SPARKS) {
            // life follows sin(π × age / lifetime), which is 0 at birth and death and 1 halfway,
            // so sparks grow from 0.025 to 0.07 and fade back out.
            float life = Mth.sin(Mth.clamp((float) spark.age / spark.lifetime, 0.0F, 1.0F) * Mth.PI);
            double size = 0.025D + 0.045D * life;
            diamond(consumer, pose, spark.position, camera, right, up, spark.rgb, 0.62F * life, size);
        }
    }

    /**
     * Draws every ambient particle as a screen-facing motif, except ripples, which are flat
     * squares on the water surface.
     */
    private static void renderAmbientParticles(VertexConsumer consumer, PoseStack.Pose pose, Vec3 camera, Vec3 right, Vec3 up) {
        float strength = AtmosphereConfig.ENVIRONMENT_REACTION_STRENGTH.get().floatValue()
                * AtmosphereConfig.PIXEL_PARTICLE_OPACITY.get().floatValue();
        for (AmbientParticle particle : AMBIENT_PARTICLES) {
            float progress = Mth.clamp((float) particle.age / particle.lifetime, 0.0F, 1.0F);
            // Fades in over the first 12 percent of the lifetime and out over the last 16 percent:
            // progress 0.06 gives 0.5, and progress 0.92 gives 0.08/0.16 = 0.5.
            float life = Math.min(Mth.clamp(progress / 0.12F, 0.0F, 1.0F), Mth.clamp((1.0F - progress) / 0.16F, 0.0F, 1.0F));
            if (particle.kind == AmbientKind.RIPPLE) {
                // A ripple's radius grows from 0.6 to 3.6 times its scaled size over its life.
                pixelSquareRing(consumer, pose, particle.position, camera, particle.rgb, life * strength * 0.64F, particle.size * AtmosphereConfig.PIXEL_PARTICLE_SIZE.get() * (0.60D + progress * 3.0D));
                continue;
            }
            // Per-kind opacity; the switch covers every kind, so each new kind needs a value here.
            float kindAlpha = switch (particle.kind) {
                case DUST, CAVE_DUST, ASH -> 0.62F;
                case SNOW, SPRAY, WIND_FLECK -> 0.84F;
                case FIREFLY, EMBER, END_MOTE -> 0.96F;
                case LEAF -> 0.78F;
                case POLLEN, SPORE, SEED, NEEDLE -> 0.72F;
                case RIPPLE -> 0.0F;
            };
            // Fireflies blink between 0.4 and 1.0 of their alpha, phased by their X position.
            float pulse = particle.kind == AmbientKind.FIREFLY
                    ? 0.70F + 0.30F * Mth.sin(particle.age * 0.31F + (float) particle.position.x)
                    : 1.0F;
            renderPixelMotif(consumer, pose, particle, camera, right, up, life * strength * kindAlpha * pulse);
        }
    }

    private static boolean environmentReactionEnabled() {
        return AtmosphereConfig.ENABLED.get()
                && AtmosphereConfig.ENVIRONMENT_REACTION_ENABLED.get();
    }

    /**
     * A density of zero counts as disabled, which also stops spawning from the block scan.
     */
    private static boolean pixelParticlesEnabled() {
        return environmentReactionEnabled()
                && AtmosphereConfig.PIXEL_PARTICLES_ENABLED.get()
                && AtmosphereConfig.PIXEL_PARTICLE_DENSITY.get() > 0.0D;
    }

    /**
     * Example: a configured limit of 200 at density 0.5 gives 100; the result always stays between
     * 1 and 512.
     */
    private static int ambientParticleLimit() {
        int configured = AtmosphereConfig.PIXEL_PARTICLE_LIMIT.get();
        return Mth.clamp((int) Math.round(configured * AtmosphereConfig.PIXEL_PARTICLE_DENSITY.get()), 1, 512);
    }

    /**
     * Maps the sixteen biome classes onto seven per-group toggles from the atmosphere config.
     */
    private static boolean biomeParticleGroupEnabled(BiomeAtmosphere atmosphere) {
        return switch (atmosphere) {
            case FOREST, TAIGA, JUNGLE, WETLAND, LUSH, PLAINS -> AtmosphereConfig.PIXEL_FOREST_BIOMES.get();
            case ARID, BADLANDS, SAVANNA -> AtmosphereConfig.PIXEL_HOT_BIOMES.get();
            case FROZEN, MOUNTAIN -> AtmosphereConfig.PIXEL_COLD_BIOMES.get();
            case OCEAN, RIVER -> AtmosphereConfig.PIXEL_WATER_BIOMES.get();
            case CAVE -> AtmosphereConfig.PIXEL_CAVE_BIOMES.get();
            case NETHER -> AtmosphereConfig.PIXEL_NETHER.get();
            case END -> AtmosphereConfig.PIXEL_END.get();
        };
    }

    private static void renderPixelMotif(
            VertexConsumer consumer,
            PoseStack.Pose pose,
            AmbientParticle particle,
            Vec3 camera,
            Vec3 right,
            Vec3 up,
            float alpha
    ) {
        // pixel is the half-size of the main square and step the spacing of the extra squares;
        // offsets run along the camera's right and up, so motifs keep their shape on screen.
        double pixel = particle.size * AtmosphereConfig.PIXEL_PARTICLE_SIZE.get() * 0.56D;
        double step = pixel * 1.62D;
        // The low three bits of age give a phase that rises from 0 to 1 over eight ticks; dust
        // uses it to push its outer flecks outward each cycle.
        float phase = (particle.age & 7) / 7.0F;
        switch (particle.kind) {
            case LEAF -> {
                pixel(consumer, pose, particle.position, camera, right, up, particle.rgb, alpha, pixel * 1.25D, pixel * 0.78D, -step * 0.40D, step * 0.22D);
                pixel(consumer, pose, particle.position, camera, right, up, particle.rgb, alpha, pixel, pixel * 0.70D, step * 0.48D, -step * 0.25D);
            }
            case DUST -> {
                pixel(consumer, pose, particle.position, camera, right, up, particle.rgb, alpha, pixel, pixel * 0.72D, -step * (0.55D + phase), 0.0D);
                pixel(consumer, pose, particle.position, camera, right, up, particle.rgb, alpha * 0.86F, pixel * 0.76D, pixel * 0.62D, 0.0D, step * 0.30D);
                pixel(consumer, pose, particle.position, camera, right, up, particle.rgb, alpha * 0.68F, pixel * 0.60D, pixel * 0.52D, step * (0.70D + phase), -step * 0.22D);
            }
            case SNOW -> {
                pixel(consumer, pose, particle.position, camera, right, up, particle.rgb, alpha, pixel, pixel, 0.0D, 0.0D);
                pixel(consumer, pose, particle.position, camera, right, up, particle.rgb, alpha, pixel * 0.72D, pixel * 0.72D, step, 0.0D);
                pixel(consumer, pose, particle.position, camera, right, up, particle.rgb, alpha, pixel * 0.72D, pixel * 0.72D, -step, 0.0D);
                pixel(consumer, pose, particle.position, camera, right, up, particle.rgb, alpha, pixel * 0.72D, pixel * 0.72D, 0.0D, step);
                pixel(consumer, pose, particle.position, camera, right, up, particle.rgb, alpha, pixel * 0.72D, pixel * 0.72D, 0.0D, -step);
            }
            case POLLEN -> {
                pixel(consumer, pose, particle.position, camera, right, up, particle.rgb, alpha, pixel * 0.72D, pixel * 0.72D, -step * 0.42D, step * 0.20D);
                pixel(consumer, pose, particle.position, camera, right, up, particle.rgb, alpha * 0.74F, pixel * 0.52D, pixel * 0.52D, step * 0.55D, -step * 0.34D);
            }
            case SPORE -> {
                pixel(consumer, pose, particle.position, camera, right, up, particle.rgb, alpha, pixel, pixel, 0.0D, 0.0D);
                pixel(consumer, pose, particle.position, camera, right, up, particle.rgb, alpha * 0.78F, pixel * 0.62D, pixel * 0.62D, step * 0.78D, step * 0.55D);
                pixel(consumer, pose, particle.position, camera, right, up, particle.rgb, alpha * 0.62F, pixel * 0.52D, pixel * 0.52D, -step * 0.72D, -step * 0.48D);
            }
            case FIREFLY -> {
                pixel(consumer, pose, particle.position, camera, right, up, particle.rgb, alpha, pixel * 1.1D, pixel * 1.1D, 0.0D, 0.0D);
                pixel(consumer, pose, particle.position, camera, right, up, particle.rgb, alpha * 0.44F, pixel * 0.48D, pixel * 0.48D, step, 0.0D);
                pixel(consumer, pose, particle.position, camera, right, up, particle.rgb, alpha * 0.44F, pixel * 0.48D, pixel * 0.48D, -step, 0.0D);
                pixel(consumer, pose, particle.position, camera, right, up, particle.rgb, alpha * 0.36F, pixel * 0.44D, pixel * 0.44D, 0.0D, step);
            }
            case SPRAY -> {
                pixel(consumer, pose, particle.position, camera, right, up, particle.rgb, alpha, pixel * 0.70D, pixel, 0.0D, -step * 0.35D);
                pixel(consumer, pose, particle.position, camera, right, up, particle.rgb, alpha * 0.70F, pixel * 0.52D, pixel * 0.70D, step * 0.42D, step * 0.72D);
            }
            case WIND_FLECK -> {
                pixel(consumer, pose, particle.position, camera, right, up, particle.rgb, alpha, pixel * 1.65D, pixel * 0.36D, -step * 0.85D, 0.0D);
                pixel(consumer, pose, particle.position, camera, right, up, particle.rgb, alpha * 0.72F, pixel * 1.25D, pixel * 0.34D, step * 0.80D, -step * 0.32D);
            }
            case SEED -> {
                pixel(consumer, pose, particle.position, camera, right, up, particle.rgb, alpha, pixel * 0.46D, pixel * 0.80D, 0.0D, -step * 0.38D);
                pixel(consumer, pose, particle.position, camera, right, up, particle.rgb, alpha * 0.84F, pixel * 0.72D, pixel * 0.48D, -step * 0.50D, step * 0.48D);
                pixel(consumer, pose, particle.position, camera, right, up, particle.rgb, alpha * 0.84F, pixel * 0.72D, pixel * 0.48D, step * 0.50D, step * 0.48D);
            }
            case NEEDLE -> {
                pixel(consumer, pose, particle.position, camera, right, up, particle.rgb, alpha, pixel * 0.42D, pixel * 0.62D, 0.0D, step * 0.72D);
                pixel(consumer, pose, particle.position, camera, right, up, particle.rgb, alpha, pixel * 0.42D, pixel * 0.62D, 0.0D, 0.0D);
                pixel(consumer, pose, particle.position, camera, right, up, particle.rgb, alpha, pixel * 0.42D, pixel * 0.62D, 0.0D, -step * 0.72D);
            }
            case CAVE_DUST, ASH -> {
                pixel(consumer, pose, particle.position, camera, right, up, particle.rgb, alpha, pixel, pixel, 0.0D, 0.0D);
                pixel(consumer, pose, particle.position, camera, right, up, particle.rgb, alpha * 0.55F, pixel * 0.52D, pixel * 0.52D, step * 0.82D, -step * 0.42D);
            }
            case EMBER -> {
                pixel(consumer, pose, particle.position, camera, right, up, particle.rgb, alpha, pixel, pixel * 1.15D, 0.0D, 0.0D);
                pixel(consumer, pose, particle.position, camera, right, up, particle.rgb, alpha * 0.62F, pixel * 0.60D, pixel * 0.70D, 0.0D, -step);
            }
            case END_MOTE -> {
                pixel(consumer, pose, particle.position, camera, right, up, particle.rgb, alpha, pixel * 0.82D, pixel * 0.82D, 0.0D, 0.0D);
                pixel(consumer, pose, particle.position, camera, right, up, particle.rgb, alpha * 0.78F, pixel * 0.55D, pixel * 0.55D, step, step);
                pixel(consumer, pose, particle.position, camera, right, up, particle.rgb, alpha * 0.78F, pixel * 0.55D, pixel * 0.55D, -step, step);
                pixel(consumer, pose, particle.position, camera, right, up, particle.rgb, alpha * 0.58F, pixel * 0.48D, pixel * 0.48D, 0.0D, -step);
            }
            case RIPPLE -> {
            }
        }
    }

    /**
     * Builds one camera-facing rectangle with half extents halfWidth and halfHeight, moved from
     * center by offsetX along right and offsetY along up, with one alpha for all corners.
     */
    private static void pixel(
            VertexConsumer consumer,
            PoseStack.Pose pose,
            Vec3 center,
            Vec3 camera,
            Vec3 right,
            Vec3 up,
            int rgb,
            float alpha,
            double halfWidth,
            double halfHeight,
            double offsetX,
            double offsetY
    ) {
        Vec3 shifted = center.add(right.scale(offsetX)).add(up.scale(offsetY));
        Vec3 horizontal = right.scale(halfWidth);
        Vec3 vertical = up.scale(halfHeight);
        quad(
                consumer,
                pose,
                shifted.subtract(horizontal).subtract(vertical),
                shifted.add(horizontal).subtract(vertical),
                shifted.add(horizontal).add(vertical),
                shifted.subtract(horizontal).add(vertical),
                camera,
                rgb,
                alpha,
                alpha
        );
    }

    /**
     * Draws a flat square outline in world X and Z, four strips of equal thickness around center,
     * raised 0.004 blocks; the thickness is 18 percent of the radius but never below 0.018.
     */
    private static void pixelSquareRing(VertexConsumer consumer, PoseStack.Pose pose, Vec3 center, Vec3 camera, int rgb, float alpha, double radius) {
        double thickness = Math.max(0.018D, radius * 0.18D);
        double y = 0.004D;
        Vec3 northWest = center.add(-radius, y, -radius);
        Vec3 northEast = center.add(radius, y, -radius);
        Vec3 southWest = center.add(-radius, y, radius);
        Vec3 southEast = center.add(radius, y, radius);
        quad(consumer, pose, northWest, northEast, northEast.add(0.0D, 0.0D, thickness), northWest.add(0.0D, 0.0D, thickness), camera, rgb, alpha, alpha);
        quad(consumer, pose, southWest.add(0.0D, 0.0D, -thickness), southEast.add(0.0D, 0.0D, -thickness), southEast, southWest, camera, rgb, alpha, alpha);
        quad(consumer, pose, northWest, northWest.add(thickness, 0.0D, 0.0D), southWest.add(thickness, 0.0D, 0.0D), southWest, camera, rgb, alpha, alpha);
        quad(consumer, pose, northEast.add(-thickness, 0.0D, 0.0D), northEast, southEast, southEast.add(-thickness, 0.0D, 0.0D), camera, rgb, alpha, alpha);
    }

    /**
     * Draws a small pulsing diamond over each stored glow block, scaled by how dark the sky is and
     * faded near the edge of the fixed 13-block range.
     */
    private static void renderNightGlows(VertexConsumer consumer, PoseStack.Pose pose, Vec3 camera, Vec3 right, Vec3 up) {
        ClientLevel level = Minecraft.getInstance().level;
        // Example: sky darkness 6 gives (6 - 5) / 10 = 0.1, and 11 gives 0.6; the value stays
        // between 0 and 1.
        float night = level == null ? 0.0F : Mth.clamp((level.getSkyDarken() - 5.0F) / 10.0F, 0.0F, 1.0F);
        if (night <= 0.01F) {
            return;
        }
        for (BlockAccent accent : NIGHT_GLOWS.values()) {
            Vec3 center = Vec3.atCenterOf(accent.pos);
            double distance = center.distanceTo(camera);
            // Glows closer than 1.5 blocks are skipped as well as those beyond SCAN_RADIUS
            // measured from the camera, even when the scan itself reaches further.
            if (distance > SCAN_RADIUS || distance < 1.5D) {
                continue;
            }
            // Fades linearly over the last four blocks of range: at 11 blocks the factor is (13 -
            // 11) / 4 = 0.5.
            float fade = Mth.clamp((float) ((SCAN_RADIUS - distance) / 4.0D), 0.0F, 1.0F);
            // Size oscillates between 0.075 and 0.125, phased by the block's packed position so
            // glows do not pulse together.
            double size = 0.100D + 0.025D * Math.sin((level.getGameTime() + accent.pos.asLong()) * 0.09D);
            diamond(consumer, pose, center, camera, right, up, accent.rgb, 0.20F * night * fade, size);
        }
    }

    /**
     * Builds a rhombus 1.7 times taller than it is wide from two triangles; the top and bottom
     * tips have zero alpha, so it fades vertically from a bright middle.
     */
    private static void diamond(VertexConsumer consumer, PoseStack.Pose pose, Vec3 center, Vec3 camera, Vec3 right, Vec3 up, int rgb, float alpha, double size) {
        Vec3 top = center.add(up.scale(size * 1.7D));
        Vec3 bottom = center.subtract(up.scale(size * 1.7D));
        Vec3 left = center.subtract(right.scale(size));
        Vec3 rightPoint = center.add(right.scale(size));
        vertex(consumer, pose, top, camera, rgb, 0.0F);
        vertex(consumer, pose, left, camera, rgb, alpha);
        vertex(consumer, pose, rightPoint, camera, rgb, alpha);
        vertex(consumer, pose, bottom, camera, rgb, 0.0F);
        vertex(consumer, pose, rightPoint, camera, rgb, alpha);
        vertex(consumer, pose, left, camera, rgb, alpha);
    }

    /**
     * Splits the quad a, b, c, d into triangles a-b-c and a-c-d because the pipeline draws plain
     * triangles; a and b take alpha0 and c and d alpha1, so the color can fade along the quad.
     */
    private static void quad(VertexConsumer consumer, PoseStack.Pose pose, Vec3 a, Vec3 b, Vec3 c, Vec3 d, Vec3 camera, int rgb, float alpha0, float alpha1) {
        vertex(consumer, pose, a, camera, rgb, alpha0);
        vertex(consumer, pose, b, camera, rgb, alpha0);
        vertex(consumer, pose, c, camera, rgb, alpha1);
        vertex(consumer, pose, a, camera, rgb, alpha0);
        vertex(consumer, pose, c, camera, rgb, alpha1);
        vertex(consumer, pose, d, camera, rgb, alpha1);
    }

    /**
     * Emits one vertex relative to the camera, unpacking a 0xRRGGBB color into 0 to 1 channels and
     * clamping alpha to 0 to 1.
     */
    private static void vertex(VertexConsumer consumer, PoseStack.Pose pose, Vec3 point, Vec3 camera, int rgb, float alpha) {
        consumer.addVertex(pose, (float) (point.x - camera.x), (float) (point.y - camera.y), (float) (point.z - camera.z))
                .setColor((rgb >> 16 & 255) / 255.0F, (rgb >> 8 & 255) / 255.0F, (rgb & 255) / 255.0F, Mth.clamp(alpha, 0.0F, 1.0F));
    }

    /**
     * The hue comes from the entity type's hash code modulo 360, so every projectile of one type
     * shares a color within a run; floorMod keeps negative hashes in range.
     */
    private static int colorFor(Entity entity) {
        int hash = entity.getType().hashCode();
        float hue = Math.floorMod(hash, 360) / 360.0F;
        return Mth.hsvToRgb(hue, 0.48F, 1.0F);
    }

    private static boolean isNight(ClientLevel level) {
        // Night here means sky darkness of at least 6, so night glows always start with a darkness
        // factor of at least 0.1.
        return level.getSkyDarken() >= 6;
    }

    /**
     * Unpacks X and Z from a packed position and works in long so squaring large offsets cannot
     * overflow.
     */
    private static long horizontalDistanceSquared(long packedPos, BlockPos center) {
        long dx = BlockPos.getX(packedPos) - center.getX();
        long dz = BlockPos.getZ(packedPos) - center.getZ();
        return dx * dx + dz * dz;
    }

    private static final class Trail {
        /**
         * Oldest point first: new points go at the end and shrinking always removes from the
         * front.
         */
        private final ArrayDeque<Vec3> points = new ArrayDeque<>();
        private final int color;
        /**
         * Counts consecutive ticks in which the projectile was not found; it is reset whenever the
         * projectile is seen.
         */
        private int missingTicks;

        private Trail(int color) {
            this.color = color;
        }
    }

    private static final class Spark {
        /**
         * Replaced each tick by adding velocity; velocity stays constant for the spark's life.
         */
        private Vec3 position;
        private final Vec3 velocity;
        private final int rgb;
        private final int lifetime;
        private int age;

        private Spark(Vec3 position, Vec3 velocity, int rgb, int lifetime) {
            this.position = position;
            this.velocity = velocity;
            this.rgb = rgb;
            this.lifetime = lifetime;
        }
    }

    private static final class AmbientParticle {
        /**
         * Updated each tick from velocity, wind and flutter; the other fields are fixed at spawn.
         */
        private Vec3 position;
        private final Vec3 velocity;
        private final int rgb;
        private final int lifetime;
        private final double size;
        private final AmbientKind kind;
        /**
         * Multiplier on the shared wind; 0 keeps a particle still apart from its own velocity.
         */
        private final double windInfluence;
        private int age;

        private AmbientParticle(
                Vec3 position,
                Vec3 velocity,
                int rgb,
                int lifetime,
                double size,
                AmbientKind kind,
                double windInfluence
        ) {
            this.position = position;
            this.velocity = velocity;
            this.rgb = rgb;
            this.lifetime = lifetime;
            this.size = size;
            this.kind = kind;
            this.windInfluence = windInfluence;
        }
    }

    private enum AmbientKind {
        LEAF,
        DUST,
        RIPPLE,
        SNOW,
        POLLEN,
        SPORE,
        FIREFLY,
        SPRAY,
        WIND_FLECK,
        SEED,
        NEEDLE,
        CAVE_DUST,
        ASH,
        EMBER,
        END_MOTE
    }

    private enum BiomeAtmosphere {
        ARID,
        BADLANDS,
        SAVANNA,
        FROZEN,
        FOREST,
        TAIGA,
        JUNGLE,
        WETLAND,
        OCEAN,
        RIVER,
        MOUNTAIN,
        LUSH,
        PLAINS,
        CAVE,
        NETHER,
        END
    }

    /**
     * Record equality over position and color lets the scan tell whether a stored ore changed.
     */
    private record BlockAccent(BlockPos pos, int rgb) {
    }

    /**
     * anchor is the seed block, shape is built in coordinates relative to it, and blocks lists
     * every member for the distance test.
     */
    private record OreCluster(BlockPos anchor, VoxelShape shape, int rgb, List<BlockPos> blocks) {
        /**
         * Returns true as soon as any member block's center lies within the given squared distance
         * of the camera.
         */
        private boolean isWithin(Vec3 camera, double maximumDistanceSquared) {
            for (BlockPos block : blocks) {
                if (block.distToCenterSqr(camera) <= maximumDistanceSquared) {
                    return true;
                }
            }
            return false;
        }
    }
}
