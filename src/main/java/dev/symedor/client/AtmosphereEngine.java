/*
 * Computes an atmosphere profile for the client from the biomes around the player: fog, sky, cloud
 * and haze colors, fog distance scales, and haze and wind strengths. It also exposes hooks that
 * blend this profile into the game's sky, cloud and sunrise colors. On each tick call, up to nine
 * positions are sampled and each is resolved into a profile from biome climate, tags, environment
 * attributes, time of day and weather. The samples are averaged, and the shared static current
 * profile is eased toward that average. The apply hooks only read that profile, and they return
 * the vanilla input unchanged when the feature or the relevant option is off or no profile exists
 * yet.
 */
package dev.symedor.client;

import com.google.gson.JsonElement;
import com.mojang.serialization.JsonOps;

import dev.symedor.api.AtmosphereContext;
import dev.symedor.api.AtmosphereProfile;
import dev.symedor.api.AtmosphereRegistry;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.tags.BiomeTags;
import net.minecraft.util.Mth;
import net.minecraft.world.attribute.EnvironmentAttributeProbe;
import net.minecraft.world.attribute.EnvironmentAttributes;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.phys.Vec3;

public final class AtmosphereEngine {
    private static final Vec3 WHITE = new Vec3(1.0, 1.0, 1.0);
    /**
     * Twilight tints returned by twilightColor: SUNSET near clock 12000, SUNRISE near clock 0 of
     * the 24000-tick cycle.
     */
    private static final Vec3 SUNSET = rgb(0xFF9568);
    private static final Vec3 SUNRISE = rgb(0xAFA1FF);
    /**
     * Anchors for the hot-biome step in resolve: the sky moves between orange and gold as daylight
     * rises, and the fog moves toward HOT_HORIZON.
     */
    private static final Vec3 HOT_SKY_ORANGE = rgb(0xE98A2E);
    private static final Vec3 HOT_SKY_GOLD = rgb(0xFFD45C);
    private static final Vec3 HOT_HORIZON = rgb(0xFFD978);

    /**
     * Smoothed profile shared by tick and every hook. It is null before the first successful tick
     * and after clear(), and the hooks then pass vanilla values through.
     */
    private static AtmosphereProfile current;
    /**
     * Level the current profile belongs to, compared by reference so that switching worlds snaps
     * to the new target instead of fading from the old world's colors.
     */
    private static ClientLevel currentLevel;
    /**
     * System.nanoTime of the previous tick; 0 means there is no previous sample, which also forces
     * a snap.
     */
    private static long lastUpdateNanos;

    /**
     * Downfall per Biome instance, keyed by identity rather than equals, filled lazily by
     * exactDownfall and emptied by clear().
     */
    private static final Map<Biome, Float> DOWNFALL_CACHE =
            new IdentityHashMap<>();

    private AtmosphereEngine() {
    }

    /**
     * Gate checked by tick and by each hook: the config switch must be on and no shader pack may
     * be reported active.
     */
    public static boolean isEnabled() {
        return AtmosphereConfig.ENABLED.get()
                && !ShaderPackCompatibility.isShaderPackActive();
    }

    public static void tick(Minecraft minecraft) {
        // Clearing here also empties the downfall cache and the renderer state, so disabling the
        // feature or leaving a world starts the next session with no leftover profile.
        if (!isEnabled() || minecraft.level == null || minecraft.player == null) {
            clear();
            return;
        }

        ClientLevel level = minecraft.level;
        AtmosphereProfile target =
                sampleAround(level, minecraft.player.blockPosition());

        long now = System.nanoTime();
        // Snap straight to the target on the first sample or after a level change; easing from a
        // profile built for another level would show its colors during the fade.
        if (current == null
                || currentLevel != level
                || lastUpdateNanos == 0L) {
            current = target;
        } else {
            // Frame-rate independent exponential smoothing towards the sampled profile.
            float seconds = Math.min((now - lastUpdateNanos) * 1.0E-9F, 0.25F);
            // alpha = 1 - e^(-seconds*speed), so two short steps land where one long step would.
            // At 60 calls per second with a speed of 4, each step covers about 6.4% of the
            // remaining gap; at the 0.25 s cap it covers about 63%.
            float alpha =
                    1.0F
                            - (float)
                                    Math.exp(
                                            -seconds
                                                    * AtmosphereConfig
                                                            .TRANSITION_SPEED
                                                            .get());
            current = lerp(current, target, alpha);
        }

        // Recorded after either branch, so the next call measures elapsed time from now and
        // compares against this level.
        currentLevel = level;
        lastUpdateNanos = now;
    }

    /**
     * May be null; callers must handle the state before the first tick and after clear().
     */
    public static AtmosphereProfile current() {
        return current;
    }

    /**
     * mix clamps SKY_COLOR_STRENGTH to 0..1, so 0 returns the vanilla color and 1 returns the
     * profile sky color.
     */
    public static Vec3 applySkyColor(Vec3 vanilla) {
        AtmosphereProfile profile = current;
        if (!isEnabled()
                || !AtmosphereConfig.SKY_ENABLED.get()
                || profile == null) {
            return vanilla;
        }

        return mix(
                vanilla,
                profile.skyColor(),
                AtmosphereConfig.SKY_COLOR_STRENGTH.get());
    }

    /**
     * Tints the clouds toward the profile cloud color, then darkens the result by night, which is
     * derived from the daylight cosine.
     */
    public static Vec3 applyCloudColor(Vec3 vanilla) {
        AtmosphereProfile profile = current;
        Minecraft minecraft = Minecraft.getInstance();
        if (!isEnabled()
                || !AtmosphereConfig.CLOUDS_ENABLED.get()
                || profile == null
                || minecraft.level == null) {
            return vanilla;
        }

        double strength = AtmosphereConfig.CLOUD_TINT_STRENGTH.get();
        Vec3 tinted = mix(vanilla, profile.cloudColor(), strength);
        float night = 1.0F - daylight(minecraft.level);
        // For example, at midnight night is 1, and with a darkening of 0.5 every channel is
        // multiplied by 0.5; at noon night is 0 and the factor is 1.
        double darken =
                1.0
                        - night
                                * AtmosphereConfig.CLOUD_NIGHT_DARKENING.get();
        // scale does not clamp, so the result stays in range only while darken stays within 0..1.
        return scale(tinted, darken);
    }

    /**
     * Returns a new four-element array; the vanilla array is read but never written. It must hold
     * at least three entries, and a fourth entry, if present, is taken as alpha.
     */
    public static float[] applySunriseColor(float[] vanilla) {
        AtmosphereProfile profile = current;
        if (!isEnabled()
                || !AtmosphereConfig.TWILIGHT_ENABLED.get()
                || profile == null
                || vanilla == null) {
            return vanilla;
        }

        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.level == null) {
            return vanilla;
        }

        float twilight = twilight(minecraft.level);
        // Away from dawn and dusk the vanilla colors are returned as is, avoiding a needless
        // allocation.
        if (twilight <= 0.001F) {
            return vanilla;
        }

        Vec3 target = twilightColor(minecraft.level);
        // Blend amount: twilight 1 with strength 1 gives 0.48. The 0.85 cap keeps some vanilla
        // color even at high strength settings.
        float amount =
                Mth.clamp(
                        twilight
                                * AtmosphereConfig.TWILIGHT_STRENGTH.get().floatValue()
                                * 0.48F,
                        0.0F,
                        0.85F);

        // Alpha only grows: it becomes the larger of the vanilla alpha (0 when absent) and
        // twilight*0.55, so at peak twilight it is at least 0.55.
        return new float[] {
            Mth.lerp(amount, vanilla[0], (float) target.x),
            Mth.lerp(amount, vanilla[1], (float) target.y),
            Mth.lerp(amount, vanilla[2], (float) target.z),
            Math.max(
                    vanilla.length > 3 ? vanilla[3] : 0.0F,
                    twilight * 0.55F)
        };
    }

    public static void clear() {
        current = null;
        currentLevel = null;
        lastUpdateNanos = 0L;
        // Emptying the cache means biomes of the next world are encoded afresh rather than matched
        // against stale instances.
        DOWNFALL_CACHE.clear();
        AtmosphereRenderer.clear();
    }

    // 1.0 at noon, 0.0 at midnight, following a cosine over the day cycle.
    static float daylight(ClientLevel level) {
        // floorMod keeps negative clock values in 0..23999. Angle zero falls at tick 6000, giving
        // 1.0; tick 18000 gives angle π and 0.0.
        long time = Math.floorMod(level.getDefaultClockTime(), 24_000L);
        double angle = (time - 6_000.0) * (Math.PI * 2.0 / 24_000.0);
        return Mth.clamp((float) (0.5 + 0.5 * Math.cos(angle)), 0.0F, 1.0F);
    }

    /**
     * Triangular peaks at ticks 0 and 12000 that reach 0 at 1900 ticks away. For example, tick
     * 23000 is 1000 ticks from 0 around the wrap, so sunrise is 1 - 1000/1900 ≈ 0.474.
     */
    static float twilight(ClientLevel level) {
        long time = Math.floorMod(level.getDefaultClockTime(), 24_000L);

        float sunrise =
                1.0F
                        - circularDistance(time, 0L)
                                / 1_900.0F;
        // A plain absolute difference works here because the time is already in 0..23999, so its
        // distance from 12000 never needs to wrap.
        float sunset =
                1.0F - Math.abs(time - 12_000L) / 1_900.0F;

        return Mth.clamp(Math.max(sunrise, sunset), 0.0F, 1.0F);
    }

    static Vec3 twilightColor(ClientLevel level) {
        long time = Math.floorMod(level.getDefaultClockTime(), 24_000L);
        // Picks the tint of whichever peak is nearer. Tick 11000 is 1000 from sunset and 11000
        // from sunrise, so it gets SUNSET; an exact tie, such as tick 6000, falls to SUNRISE.
        return Math.abs(time - 12_000L)
                        < circularDistance(time, 0L)
                ? SUNSET
                : SUNRISE;
    }

    /**
     * Averages the resolved profiles of the center and of a 3x3 square ring at the same Y. Each
     * sample has already passed through the registry in resolve, so the averaging happens after
     * any registered adjustments.
     */
    private static AtmosphereProfile sampleAround(
            ClientLevel level,
            BlockPos center) {
        int radius =
                AtmosphereConfig.BIOME_BLEND_RADIUS.get();

        List<BlockPos> samples = new ArrayList<>(9);
        samples.add(center);

        // A radius of zero or below samples only the center.
        if (radius > 0) {
            samples.add(center.offset(radius, 0, 0));
            samples.add(center.offset(-radius, 0, 0));
            samples.add(center.offset(0, 0, radius));
            samples.add(center.offset(0, 0, -radius));
            samples.add(center.offset(radius, 0, radius));
            samples.add(center.offset(radius, 0, -radius));
            samples.add(center.offset(-radius, 0, radius));
            samples.add(center.offset(-radius, 0, -radius));
        }

        AtmosphereProfile total = null;
        int count = 0;

        for (BlockPos position : samples) {
            // Positions in chunks the client has not loaded are skipped and not counted.
            if (!level.hasChunkAt(position)) {
                continue;
            }

            AtmosphereProfile sample = resolve(level, position);
            total = total == null ? sample : add(total, sample);
            count++;
        }

        if (total == null) {
            // When no sample is loaded, the center is resolved anyway so that the caller always
            // gets a profile.
            return resolve(level, center);
        }

        // Reaching here means at least one sample was added, so count is at least 1.
        return divide(total, count);
    }

    /**
     * Builds one position's profile in stages: climate factors and tag flags, a weighted accent
     * palette, dimension overrides, a hot-biome tint, twilight and weather blends, and finally
     * scalar fog, haze and wind values. The result is passed through the registry.
     */
    private static AtmosphereProfile resolve(
            ClientLevel level,
            BlockPos position) {
        Holder<Biome> holder = level.getBiome(position);
        Biome biome = holder.value();

        float temperature = biome.getBaseTemperature();
        float downfall = exactDownfall(biome);
        // A partial tick of 1.0 reads the current weather level without interpolation.
        float rain = level.getRainLevel(1.0F);
        float thunder = level.getThunderLevel(1.0F);
        float daylight = daylight(level);
        float twilight = twilight(level);

        // A fresh probe is created for each sample and ticked at the block center before any value
        // is read from it.
        EnvironmentAttributeProbe attributeProbe =
                new EnvironmentAttributeProbe();
        attributeProbe.tick(level, Vec3.atCenterOf(position));

        Vec3 baseFog = rgb(
                attributeProbe.getValue(
                        EnvironmentAttributes.FOG_COLOR,
                        1.0F));
        Vec3 baseSky = rgb(
                attributeProbe.getValue(
                        EnvironmentAttributes.SKY_COLOR,
                        1.0F));
        Vec3 baseWater = rgb(biome.getWaterColor());
        Vec3 baseFoliage = rgb(biome.getFoliageColor());
        Vec3 baseGrass = rgb(
                biome.getGrassColor(
                        position.getX(),
                        position.getZ()));

        DimensionType dimension = level.dimensionType();

        // Example: downfall 0.8 in a biome with precipitation gives 0.8*0.78 + 0.12 = 0.744.
        float humidity =
                Mth.clamp(
                        downfall * 0.78F
                                + (biome.hasPrecipitation() ? 0.12F : 0.0F),
                        0.0F,
                        1.0F);

        // Example: temperature 2.0 with downfall 0 gives 1.2325 + 0.62 = 1.85, which is clamped to
        // 1. Temperature 0.55 with downfall 1 gives 0.
        float dryness =
                Mth.clamp(
                        (temperature - 0.55F) * 0.85F
                                + (1.0F - downfall) * 0.62F,
                        0.0F,
                        1.0F);

        // Nonzero only below 0.45; a temperature of 0 gives 0.45*1.45 ≈ 0.65.
        float cold =
                Mth.clamp(
                        (0.45F - temperature) * 1.45F,
                        0.0F,
                        1.0F);

        boolean ocean =
                holder.is(BiomeTags.IS_OCEAN)
                        || holder.is(BiomeTags.IS_RIVER);

        boolean forest =
                holder.is(BiomeTags.IS_FOREST)
                        || holder.is(BiomeTags.IS_TAIGA)
                        || holder.is(BiomeTags.IS_JUNGLE);

        boolean dryTag =
                holder.is(BiomeTags.IS_BADLANDS)
                        || holder.is(BiomeTags.IS_SAVANNA);

        boolean mountain =
                holder.is(BiomeTags.IS_MOUNTAIN)
                        || holder.is(BiomeTags.IS_HILL);

        // Also nether-like where the probe reports that water evaporates, whatever the biome tags
        // say.
        boolean netherLike =
                holder.is(BiomeTags.IS_NETHER)
                        || attributeProbe.getValue(
                                EnvironmentAttributes.WATER_EVAPORATES,
                                1.0F);

        boolean endLike =
                holder.is(BiomeTags.IS_END)
                        || dimension.skybox()
                                == DimensionType.Skybox.END;

        // Tags only raise floors here; they never lower values computed from climate.
        if (AtmosphereConfig.AUTOMATIC_BIOME_PROFILES.get()) {
            if (ocean) {
                humidity = Math.max(humidity, 0.82F);
            }
            if (forest) {
                humidity = Math.max(humidity, 0.62F);
            }
            if (dryTag) {
                dryness = Math.max(dryness, 0.82F);
            }
        }

        // Example: humidity 0.744 and dryness 0 in a forest gives 0.744 + 0.26 = 1.004, which is
        // clamped to 1.
        float lushness =
                Mth.clamp(
                        humidity * (1.0F - dryness * 0.55F)
                                + (forest ? 0.26F : 0.0F)
                                + (ocean ? 0.08F : 0.0F),
                        0.0F,
                        1.0F);

        Vec3 vegetation =
                mix(baseFoliage, baseGrass, 0.45);
        Vec3 lushAccent =
                mix(baseWater, vegetation, 0.28);

        lushAccent = mix(lushAccent, baseSky, 0.22);
        // Cuts red to 70% and lifts green and blue toward each other, moving the water–foliage–sky
        // mix toward cyan.
        lushAccent =
                new Vec3(
                        lushAccent.x * 0.70,
                        Math.max(
                                lushAccent.y,
                                lushAccent.z * 0.88),
                        Math.max(
                                lushAccent.z,
                                lushAccent.y * 0.96));

        // saturate can push channels below 0 or above 1, so every accent is clamped after it is
        // saturated and brightened.
        lushAccent =
                clampColor(
                        scale(
                                saturate(lushAccent, 1.75),
                                1.28));

        float dryWeight =
                Mth.clamp(
                        dryness + (dryTag ? 0.20F : 0.0F),
                        0.0F,
                        1.0F);

        // Biomes below 0.20 get an extra 0.18 of cold weight on top of the linear ramp.
        float coldWeight =
                Mth.clamp(
                        cold + (temperature < 0.20F ? 0.18F : 0.0F),
                        0.0F,
                        1.0F);

        float oceanWeight =
                ocean ? 1.0F : 0.0F;

        float mountainWeight =
                mountain ? 0.72F : 0.0F;

        // The dry palette starts from the fog color with some vegetation, saturates it, then moves
        // halfway toward a fixed orange.
        Vec3 dryAccent =
                mix(
                        saturate(
                                mix(baseFog, vegetation, 0.20),
                                1.45),
                        rgb(0xF5A84E),
                        0.52);

        dryAccent =
                clampColor(
                        scale(dryAccent, 1.16));

        Vec3 coldAccent =
                mix(
                        saturate(
                                mix(baseSky, baseWater, 0.34),
                                1.32),
                        rgb(0xB9ECFF),
                        0.46);

        coldAccent =
                clampColor(
                        scale(coldAccent, 1.10));

        Vec3 oceanAccent =
                clampColor(
                        scale(
                                saturate(
                                        mix(baseWater, baseSky, 0.24),
                                        1.72),
                                1.20));

        Vec3 mountainAccent =
                clampColor(
                        mix(
                                saturate(baseSky, 1.26),
                                WHITE,
                                0.20));

        Vec3 temperateAccent =
                clampColor(
                        scale(
                                saturate(
                                        mix(baseSky, vegetation, 0.14),
                                        1.28),
                                1.08));

        // The neutral weight of 0.34 is constant, and every other weight is zero or positive, so
        // paletteWeight is at least 0.34 and the division below can never be by zero.
        double neutralWeight = 0.34;
        double lushWeight = lushness * 0.92;
        double warmWeight = dryWeight * 0.92;
        double iceWeight = coldWeight * 0.88;
        double seaWeight = oceanWeight * 1.08;
        double highWeight = mountainWeight * 0.48;

        double paletteWeight =
                neutralWeight
                        + lushWeight
                        + warmWeight
                        + iceWeight
                        + seaWeight
                        + highWeight;

        // Weighted average of the per-climate accent palettes.
        Vec3 atmosphereAccent =
                temperateAccent
                        .scale(neutralWeight)
                        .add(lushAccent.scale(lushWeight))
                        .add(dryAccent.scale(warmWeight))
                        .add(coldAccent.scale(iceWeight))
                        .add(oceanAccent.scale(seaWeight))
                        .add(mountainAccent.scale(highWeight))
                        .scale(1.0 / paletteWeight);

        // After averaging, the accent is clamped and passed through vivid, which boosts its
        // saturation and lifts its brightness to at least 0.93.
        atmosphereAccent =
                vivid(
                        clampColor(atmosphereAccent),
                        1.70F,
                        0.93F);

        // How far fog and sky move toward the accent: at least 0.54 for a plain biome, and growing
        // with each climate weight up to 0.92.
        float paletteStrength =
                Mth.clamp(
                        0.54F
                                + lushness * 0.24F
                                + dryWeight * 0.20F
                                + coldWeight * 0.18F
                                + oceanWeight * 0.14F
                                + mountainWeight * 0.06F,
                        0.54F,
                        0.92F);

        // The fog is saturated more in dry biomes, tinted by water color (more over oceans), and
        // brightened slightly by day.
        Vec3 stylizedFog =
                saturate(baseFog, 1.10 + dryness * 0.16);

        stylizedFog =
                mix(
                        stylizedFog,
                        baseWater,
                        ocean ? 0.13 : 0.025);

        stylizedFog =
                scale(
                        stylizedFog,
                        1.04 + daylight * 0.05);

        Vec3 stylizedSky =
                saturate(baseSky, 1.12 + cold * 0.08);

        // The sky takes 9–15% of the fog color depending on humidity, so the two stay related
        // before the accent is applied.
        stylizedSky =
                mix(
                        stylizedSky,
                        stylizedFog,
                        0.09 + humidity * 0.06);

        // The accent applies only to overworld-like places; the branches below replace fog and sky
        // outright for the nether and the end.
        if (!netherLike && !endLike) {
            stylizedFog =
                    mix(
                            stylizedFog,
                            atmosphereAccent,
                            paletteStrength * 0.95F);

            stylizedSky =
                    mix(
                            stylizedSky,
                            atmosphereAccent,
                            paletteStrength * 0.92F);
        }

        // Rebuilt from the base fog rather than from the stylized value, so the earlier fog steps
        // have no effect in nether-like places.
        if (netherLike) {
            stylizedFog =
                    vivid(
                            clampColor(
                                    saturate(baseFog, 1.42)),
                            1.55F,
                            0.68F);

            stylizedSky =
                    vivid(
                            clampColor(
                                    mix(
                                            stylizedFog,
                                            baseSky,
                                            0.20)),
                            1.45F,
                            0.62F);

            // Humidity and dryness changed here affect only the fog distances, haze and wind
            // computed later; the palette weights were fixed above.
            humidity *= 0.35F;
            dryness = Math.max(dryness, 0.72F);
        } else if (endLike) {
            // Like the nether branch, this discards the earlier fog and sky work and mixes the
            // base colors toward fixed purple tones.
            stylizedFog =
                    vivid(
                            clampColor(
                                    mix(
                                            saturate(baseFog, 1.45),
                                            rgb(0x9D77D8),
                                            0.38)),
                            1.50F,
                            0.64F);

            stylizedSky =
                    vivid(
                            clampColor(
                                    mix(
                                            saturate(baseSky, 1.38),
                                            rgb(0x7651AB),
                                            0.34)),
                            1.46F,
                            0.58F);

            humidity *= 0.4F;
        }

        // Requires sky light as well, so dimensions without it get no heat tint.
        if (!netherLike
                && !endLike
                && dimension.hasSkyLight()) {
            // Ramps from 0 at temperature 0.72 to 1 at about 1.28. Smoothstep then flattens both
            // ends; for example, 0.5 becomes 0.5 and 0.25 becomes about 0.16.
            float heat =
                    Mth.clamp(
                            (temperature - 0.72F) * 1.8F,
                            0.0F,
                            1.0F);

            // Smoothstep easing of the heat factor.
            heat =
                    heat * heat * (3.0F - 2.0F * heat);

            float aridity =
                    Mth.clamp(
                            dryness * 1.12F
                                    + (dryTag ? 0.18F : 0.0F),
                            0.0F,
                            1.0F);

            // 0 at daylight 0.12 or below and 1 at 0.62 or above.
            float daytimeWarmth =
                    Mth.clamp(
                            (daylight - 0.12F) / 0.50F,
                            0.0F,
                            1.0F);

            // Example: heat 1 and aridity 1 at noon give a weight of 1, so 82% of the sky becomes
            // hotSky; at midnight the weight drops to 0.2.
            float hotBiomeWeight =
                    heat
                            * aridity
                            * (0.20F + daytimeWarmth * 0.80F);

            Vec3 hotSky =
                    mix(
                            HOT_SKY_ORANGE,
                            HOT_SKY_GOLD,
                            0.34 + daylight * 0.36);

            stylizedSky =
                    mix(
                            stylizedSky,
                            hotSky,
                            hotBiomeWeight * 0.82F);

            stylizedFog =
                    mix(
                            stylizedFog,
                            HOT_HORIZON,
                            hotBiomeWeight * 0.68F);
        }

        // Zero when the twilight option is off, so the fog, sky and cloud twilight blends below
        // all drop out together.
        float twilightAmount =
                AtmosphereConfig.TWILIGHT_ENABLED.get()
                        ? twilight
                                * AtmosphereConfig
                                        .TWILIGHT_STRENGTH
                                        .get()
                                        .floatValue()
                        : 0.0F;

        // Caps of 0.48 and 0.62 keep part of the climate color even at high strength settings.
        if (twilightAmount > 0.0F && dimension.hasSkyLight()) {
            Vec3 twilightColor = twilightColor(level);

            stylizedFog =
                    mix(
                            stylizedFog,
                            twilightColor,
                            Math.min(twilightAmount * 0.32F, 0.48F));

            stylizedSky =
                    mix(
                            stylizedSky,
                            twilightColor,
                            Math.min(twilightAmount * 0.45F, 0.62F));
        }

        // Rain pulls fog and sky toward a blue-grey that thunder deepens; for example, full rain
        // with thunder 1 mixes fog 55% toward a color that is itself 54% grey.
        if (rain > 0.0F) {
            Vec3 weather =
                    mix(
                            stylizedFog,
                            rgb(0x74889B),
                            0.34 + thunder * 0.20);

            stylizedFog =
                    mix(
                            stylizedFog,
                            weather,
                            rain * 0.55);

            stylizedSky =
                    mix(
                            stylizedSky,
                            weather,
                            rain * 0.38);
        }

        // Haze starts mostly from the sky; overworld-like places then add up to 68% of the accent,
        // and the result is saturated and brightened without a clamp until the profile is built.
        Vec3 haze =
                mix(
                        stylizedFog,
                        stylizedSky,
                        0.68);

        if (!netherLike && !endLike) {
            haze =
                    mix(
                            haze,
                            atmosphereAccent,
                            Mth.clamp(
                                    paletteStrength * 0.92F,
                                    0.0F,
                                    0.68F));
        }

        haze =
                scale(
                        saturate(haze, 1.28),
                        1.08);

        // Clouds stay mostly white: 28% stylized color in clear weather and 58% in full rain.
        Vec3 clouds =
                mix(
                        WHITE,
                        mix(stylizedSky, stylizedFog, 0.55),
                        0.28 + rain * 0.30);

        if (twilightAmount > 0.0F) {
            clouds =
                    mix(
                            clouds,
                            twilightColor(level),
                            Math.min(twilightAmount * 0.34F, 0.52F));
        }

        // Start with the largest fog distance and subtract for humid, lush, ocean, cold and wet
        // conditions; dry and mountain conditions push it back out. The value is clamped to
        // 0.42..1.10 when the profile is built.
        float fogEnd =
                0.94F
                        - humidity * 0.20F
                        - lushness * 0.16F
                        - oceanWeight * 0.10F
                        - coldWeight * 0.05F
                        + dryWeight * 0.045F
                        + mountainWeight * 0.075F
                        - rain * 0.14F
                        - thunder * 0.05F;

        float fogStart =
                0.91F
                        - humidity * 0.13F
                        - lushness * 0.20F
                        - oceanWeight * 0.10F
                        - coldWeight * 0.04F
                        + dryWeight * 0.04F
                        + mountainWeight * 0.07F
                        - rain * 0.09F;

        // Nether-like places cap both values, keeping the fog close regardless of climate.
        if (netherLike) {
            fogEnd = Math.min(fogEnd, 0.78F);
            fogStart = Math.min(fogStart, 0.84F);
        }

        // The clamps allow values above 1, so consumers must accept strengths up to 1.25 for haze
        // and 1.70 for wind.
        float hazeStrength =
                Mth.clamp(
                        0.34F
                                + humidity * 0.38F
                                + lushness * 0.32F
                                + oceanWeight * 0.18F
                                + dryWeight * 0.12F
                                + coldWeight * 0.08F
                                + rain * 0.28F,
                        0.10F,
                        1.25F);

        float airHaze =
                Mth.clamp(
                        0.18F
                                + humidity * 0.42F
                                + lushness * 0.44F
                                + (forest ? 0.12F : 0.0F)
                                + oceanWeight * 0.10F
                                + dryWeight * 0.08F
                                + coldWeight * 0.06F
                                + rain * 0.24F,
                        0.05F,
                        1.25F);

        // Wind grows with dryness, mountain tags and weather; full rain plus thunder alone adds
        // 1.0.
        float wind =
                Mth.clamp(
                        0.20F
                                + dryness * 0.72F
                                + (mountain ? 0.25F : 0.0F)
                                + rain * 0.45F
                                + thunder * 0.55F,
                        0.08F,
                        1.70F);

        // Colors are clamped here because saturate, scale and the haze steps may have pushed
        // channels outside 0..1.
        AtmosphereProfile profile =
                new AtmosphereProfile(
                        clampColor(stylizedFog),
                        clampColor(stylizedSky),
                        clampColor(clouds),
                        clampColor(haze),
                        Mth.clamp(fogStart, 0.45F, 1.10F),
                        Mth.clamp(fogEnd, 0.42F, 1.10F),
                        hazeStrength,
                        airHaze,
                        wind);

        // Carries the raw inputs, not the derived factors, so registry entries see the same
        // climate, weather and time values that resolve started from.
        AtmosphereContext context =
                new AtmosphereContext(
                        level,
                        position,
                        holder,
                        temperature,
                        downfall,
                        rain,
                        thunder,
                        daylight,
                        twilight);

        // Whatever the registry returns becomes this sample's profile and enters the average.
        return AtmosphereRegistry.apply(context, profile);
    }

    /**
     * Component-wise sum used only for averaging; the summed colors may exceed 1 until divide
     * scales them back.
     */
    private static AtmosphereProfile add(
            AtmosphereProfile a,
            AtmosphereProfile b) {
        return new AtmosphereProfile(
                a.fogColor().add(b.fogColor()),
                a.skyColor().add(b.skyColor()),
                a.cloudColor().add(b.cloudColor()),
                a.hazeColor().add(b.hazeColor()),
                a.fogStartScale() + b.fogStartScale(),
                a.fogEndScale() + b.fogEndScale(),
                a.hazeStrength() + b.hazeStrength(),
                a.airHazeStrength() + b.airHazeStrength(),
                a.windStrength() + b.windStrength());
    }

    /**
     * Colors use a guarded reciprocal while the scalars divide by count directly; sampleAround
     * calls this only with count of at least 1.
     */
    private static AtmosphereProfile divide(
            AtmosphereProfile total,
            int count) {
        double scale = 1.0 / Math.max(1, count);
        return new AtmosphereProfile(
                total.fogColor().scale(scale),
                total.skyColor().scale(scale),
                total.cloudColor().scale(scale),
                total.hazeColor().scale(scale),
                total.fogStartScale() / count,
                total.fogEndScale() / count,
                total.hazeStrength() / count,
                total.airHazeStrength() / count,
                total.windStrength() / count);
    }

    /**
     * Interpolates every field with the same amount, so colors and scalars ease at the same rate
     * in tick.
     */
    private static AtmosphereProfile lerp(
            AtmosphereProfile a,
            AtmosphereProfile b,
            float amount) {
        return new AtmosphereProfile(
                mix(a.fogColor(), b.fogColor(), amount),
                mix(a.skyColor(), b.skyColor(), amount),
                mix(a.cloudColor(), b.cloudColor(), amount),
                mix(a.hazeColor(), b.hazeColor(), amount),
                Mth.lerp(
                        amount,
                        a.fogStartScale(),
                        b.fogStartScale()),
                Mth.lerp(
                        amount,
                        a.fogEndScale(),
                        b.fogEndScale()),
                Mth.lerp(
                        amount,
                        a.hazeStrength(),
                        b.hazeStrength()),
                Mth.lerp(
                        amount,
                        a.airHazeStrength(),
                        b.airHazeStrength()),
                Mth.lerp(
                        amount,
                        a.windStrength(),
                        b.windStrength()));
    }

    /**
     * Clamping the amount to 0..1 means callers can pass products such as strength*0.95 without
     * extrapolating past either color.
     */
    static Vec3 mix(
            Vec3 a,
            Vec3 b,
            double amount) {
        double t = Mth.clamp(amount, 0.0, 1.0);
        return new Vec3(
                Mth.lerp(t, a.x, b.x),
                Mth.lerp(t, a.y, b.y),
                Mth.lerp(t, a.z, b.z));
    }

    /**
     * No clamping; callers clamp afterward where the range matters.
     */
    static Vec3 scale(Vec3 color, double scale) {
        return new Vec3(
                color.x * scale,
                color.y * scale,
                color.z * scale);
    }

    /**
     * Extrapolates away from Rec. 709 luminance. An amount of 1 leaves the color as it is, 0 gives
     * grey, and 1.5 on (0.6, 0.4, 0.2), with luminance ≈ 0.428, pushes red to about 0.686.
     */
    private static Vec3 saturate(
            Vec3 color,
            double amount) {
        double luminance =
                color.x * 0.2126
                        + color.y * 0.7152
                        + color.z * 0.0722;

        return new Vec3(
                Mth.lerp(amount, luminance, color.x),
                Mth.lerp(amount, luminance, color.y),
                Mth.lerp(amount, luminance, color.z));
    }

    private static Vec3 clampColor(Vec3 color) {
        return new Vec3(
                Mth.clamp(color.x, 0.0, 1.0),
                Mth.clamp(color.y, 0.0, 1.0),
                Mth.clamp(color.z, 0.0, 1.0));
    }

    // Boosts saturation and lifts brightness to a minimum via an HSV round trip.
    private static Vec3 vivid(
            Vec3 color,
            float saturationMultiplier,
            float minimumValue) {

        // Standard RGB-to-HSV conversion: the hue sector comes from the largest channel, then it
        // is scaled to 0..1.
        float red = (float) color.x;
        float green = (float) color.y;
        float blue = (float) color.z;

        float max = Math.max(red, Math.max(green, blue));
        float min = Math.min(red, Math.min(green, blue));
        float delta = max - min;

        float hue;

        // Near-grey colors get hue 0, so the +0.10 saturation added below tints them toward red.
        if (delta <= 0.00001F) {
            hue = 0.0F;
        } else if (max == red) {
            // The Java remainder can be negative here, which the wrap after dividing by 6
            // corrects.
            hue = ((green - blue) / delta) % 6.0F;
        } else if (max == green) {
            hue = ((blue - red) / delta) + 2.0F;
        } else {
            hue = ((red - green) / delta) + 4.0F;
        }

        hue /= 6.0F;

        if (hue < 0.0F) {
            hue += 1.0F;
        }

        float saturation =
                max <= 0.00001F
                        ? 0.0F
                        : delta / max;

        // Example: saturation 0.4 with a multiplier of 1.7 gives 0.68 + 0.10 = 0.78.
        saturation =
                Mth.clamp(
                        saturation
                                * saturationMultiplier
                                + 0.10F,
                        0.0F,
                        1.0F);

        // Brightness is only raised, never lowered: a value below minimumValue is lifted to it.
        float value =
                Mth.clamp(
                        Math.max(max, minimumValue),
                        0.0F,
                        1.0F);

        // Mth.hsvToRgb yields a packed color, which rgb turns back into 0..1 channels.
        return rgb(
                Mth.hsvToRgb(
                        hue,
                        saturation,
                        value));
    }

    // Reads the biome's downfall by encoding it to JSON, falling back to a guess from precipitation.
    static float exactDownfall(Biome biome) {
        // The JSON encoding runs once per biome instance until clear(). A missing or non-primitive
        // "downfall" field falls back to 0.5 for biomes with precipitation and 0 otherwise.
        return DOWNFALL_CACHE.computeIfAbsent(
                biome,
                key -> {
                    JsonElement encoded =
                            Biome.DIRECT_CODEC
                                    .encodeStart(
                                            JsonOps.INSTANCE,
                                            key)
                                    .result()
                                    .orElse(null);

                    if (encoded != null
                            && encoded.isJsonObject()) {
                        JsonElement downfall =
                                encoded.getAsJsonObject()
                                        .get("downfall");

                        if (downfall != null
                                && downfall.isJsonPrimitive()) {
                            return downfall.getAsFloat();
                        }
                    }

                    return key.hasPrecipitation() ? 0.5F : 0.0F;
                });
    }

    /**
     * Reads the low 24 bits as 8-bit red, green and blue; for example, 0x336699 becomes (0.2, 0.4,
     * 0.6). Any alpha byte is ignored.
     */
    static Vec3 rgb(int packed) {
        return new Vec3(
                ((packed >> 16) & 255) / 255.0,
                ((packed >> 8) & 255) / 255.0,
                (packed & 255) / 255.0);
    }

    /**
     * Channels are clamped, then truncated rather than rounded, so 0.999 becomes 254. Alpha is
     * clamped to 0..255, and values of 128 or more give a negative int.
     */
    static int argb(Vec3 color, int alpha) {
        Vec3 clamped = clampColor(color);

        return (Mth.clamp(alpha, 0, 255) << 24)
                | ((int) (clamped.x * 255.0) << 16)
                | ((int) (clamped.y * 255.0) << 8)
                | (int) (clamped.z * 255.0);
    }

    /**
     * Shortest distance on the 24000-tick ring, given a time in 0..23999. For example, 23000 to 0
     * is min(23000, 1000) = 1000.
     */
    private static float circularDistance(
            long time,
            long target) {
        long direct = Math.abs(time - target);
        return Math.min(direct, 24_000L - direct);
    }
}
