/*
 * Declares the tunable atmosphere settings as ConfigValue objects backed by one properties file.
 * Each value is created during class initialization through FILE.bool, FILE.integer or
 * FILE.decimal with a key, a default and, for numbers, two further numbers, and every default
 * given lies between its two numbers. Settings are grouped by feature: fog, sky and exposure, sun
 * and moon tint, haze, twilight, clouds, water and weather, pixel particles and wind. load, save
 * and reset each forward to the shared file.
 */
package dev.symedor.client;

public final class AtmosphereConfig {
    /**
     * Declared before the values because static fields initialize in source order and each value
     * below calls FILE while being created; placed lower, FILE would still be null then.
     */
    private static final SimpleConfigFile FILE = new SimpleConfigFile("symedor-atmosphere.properties");

    /**
     * The first argument is the property key; this master switch defaults to true, as does every
     * boolean in this class.
     */
    public static final ConfigValue<Boolean> ENABLED = FILE.bool("atmosphere.enabled", true);
    /**
     * Integers take a default followed by two numbers around it, here 7 between 1 and 100.
     */
    public static final ConfigValue<Integer> VISUAL_REVISION = FILE.integer("atmosphere.visualRevision", 7, 1, 100);
    public static final ConfigValue<Boolean> AUTOMATIC_BIOME_PROFILES = FILE.bool("atmosphere.automaticBiomeProfiles", true);
    /**
     * Decimals follow the same shape; here the lower number is 0.05 rather than zero.
     */
    public static final ConfigValue<Double> TRANSITION_SPEED = FILE.decimal("atmosphere.transitionSpeed", 1.80D, 0.05D, 10.0D);
    public static final ConfigValue<Integer> BIOME_BLEND_RADIUS = FILE.integer("atmosphere.biomeBlendRadius", 24, 0, 96);

    public static final ConfigValue<Boolean> FOG_ENABLED = FILE.bool("atmosphere.fog.enabled", true);
    public static final ConfigValue<Double> FOG_COLOR_STRENGTH = FILE.decimal("atmosphere.fog.colorStrength", 0.95D, 0.0D, 1.0D);
    public static final ConfigValue<Double> FOG_DENSITY = FILE.decimal("atmosphere.fog.density", 1.08D, 0.25D, 3.0D);

    public static final ConfigValue<Boolean> SKY_ENABLED = FILE.bool("atmosphere.sky.enabled", true);
    public static final ConfigValue<Double> SKY_COLOR_STRENGTH = FILE.decimal("atmosphere.sky.colorStrength", 0.96D, 0.0D, 1.0D);
    /**
     * Exposure strength spans 0 to 1, while god ray strength reaches 1.5.
     */
    public static final ConfigValue<Boolean> AUTO_EXPOSURE_ENABLED = FILE.bool("atmosphere.exposure.enabled", true);
    public static final ConfigValue<Double> AUTO_EXPOSURE_STRENGTH = FILE.decimal("atmosphere.exposure.strength", 0.72D, 0.0D, 1.0D);
    public static final ConfigValue<Boolean> GOD_RAYS_ENABLED = FILE.bool("atmosphere.godRays.enabled", true);
    public static final ConfigValue<Double> GOD_RAYS_STRENGTH = FILE.decimal("atmosphere.godRays.strength", 0.52D, 0.0D, 1.5D);
    /**
     * Sun and moon tints are split into red, green and blue decimals each between 0 and 1;
     * defaults give a red-heavy sun (1.00, 0.78, 0.52) and a blue-heavy moon (0.52, 0.70, 1.00).
     */
    public static final ConfigValue<Boolean> CELESTIAL_LIGHTING_ENABLED = FILE.bool("atmosphere.celestialLighting.enabled", true);
    public static final ConfigValue<Double> SUNLIGHT_STRENGTH = FILE.decimal("atmosphere.celestialLighting.sunStrength", 0.55D, 0.0D, 1.0D);
    public static final ConfigValue<Double> SUNLIGHT_RED = FILE.decimal("atmosphere.celestialLighting.sunRed", 1.00D, 0.0D, 1.0D);
    public static final ConfigValue<Double> SUNLIGHT_GREEN = FILE.decimal("atmosphere.celestialLighting.sunGreen", 0.78D, 0.0D, 1.0D);
    public static final ConfigValue<Double> SUNLIGHT_BLUE = FILE.decimal("atmosphere.celestialLighting.sunBlue", 0.52D, 0.0D, 1.0D);
    public static final ConfigValue<Double> MOONLIGHT_STRENGTH = FILE.decimal("atmosphere.celestialLighting.moonStrength", 0.45D, 0.0D, 1.0D);
    public static final ConfigValue<Double> MOONLIGHT_RED = FILE.decimal("atmosphere.celestialLighting.moonRed", 0.52D, 0.0D, 1.0D);
    public static final ConfigValue<Double> MOONLIGHT_GREEN = FILE.decimal("atmosphere.celestialLighting.moonGreen", 0.70D, 0.0D, 1.0D);
    public static final ConfigValue<Double> MOONLIGHT_BLUE = FILE.decimal("atmosphere.celestialLighting.moonBlue", 1.00D, 0.0D, 1.0D);
    /**
     * These keys use underscores (horizon_haze, air_haze) where other groups use camelCase, so
     * anything naming them must match that spelling exactly.
     */
    public static final ConfigValue<Boolean> HORIZON_HAZE_ENABLED = FILE.bool("atmosphere.horizon_haze.enabled", true);
    public static final ConfigValue<Double> HORIZON_HAZE_STRENGTH = FILE.decimal("atmosphere.horizon_haze.strength", 0.18D, 0.0D, 1.0D);
    public static final ConfigValue<Double> HORIZON_HAZE_RADIUS = FILE.decimal("atmosphere.horizon_haze.radius", 176.0D, 48.0D, 512.0D);

    public static final ConfigValue<Boolean> AIR_HAZE_ENABLED = FILE.bool("atmosphere.air_haze.enabled", true);
    /**
     * The haze count default of 48 is half its upper number 96, and alpha tops out at 0.35.
     */
    public static final ConfigValue<Integer> AIR_HAZE_COUNT = FILE.integer("atmosphere.air_haze.count", 48, 0, 96);
    public static final ConfigValue<Double> AIR_HAZE_ALPHA = FILE.decimal("atmosphere.air_haze.alpha", 0.085D, 0.0D, 0.35D);
    public static final ConfigValue<Double> AIR_HAZE_SIZE = FILE.decimal("atmosphere.air_haze.size", 7.5D, 1.0D, 24.0D);

    public static final ConfigValue<Boolean> TWILIGHT_ENABLED = FILE.bool("atmosphere.twilight.enabled", true);
    /**
     * Twilight, water, weather and environment reaction strengths all reach 1.5, allowing settings
     * above 1.
     */
    public static final ConfigValue<Double> TWILIGHT_STRENGTH = FILE.decimal("atmosphere.twilight.strength", 0.72D, 0.0D, 1.5D);

    public static final ConfigValue<Boolean> CLOUDS_ENABLED = FILE.bool("atmosphere.clouds.enabled", true);
    public static final ConfigValue<Double> CLOUD_TINT_STRENGTH = FILE.decimal("atmosphere.clouds.tintStrength", 0.58D, 0.0D, 1.0D);
    public static final ConfigValue<Double> CLOUD_NIGHT_DARKENING = FILE.decimal("atmosphere.clouds.nightDarkening", 0.24D, 0.0D, 0.9D);
    /**
     * customDistance (default 640) and detailDistance (default 256) are separate values with
     * overlapping ranges, so nothing here keeps detail below the main distance: 512 and 96 each
     * lie within their own range.
     */
    public static final ConfigValue<Boolean> CUSTOM_CLOUDS_ENABLED = FILE.bool("atmosphere.clouds.customLayerEnabled", true);
    public static final ConfigValue<Double> CUSTOM_CLOUD_OPACITY = FILE.decimal("atmosphere.clouds.customLayerOpacity", 0.38D, 0.0D, 0.65D);
    public static final ConfigValue<Double> CUSTOM_CLOUD_SPEED = FILE.decimal("atmosphere.clouds.customLayerSpeed", 0.82D, 0.0D, 5.0D);
    public static final ConfigValue<Double> CUSTOM_CLOUD_DISTANCE = FILE.decimal("atmosphere.clouds.customDistance", 640.0D, 96.0D, 1024.0D);
    public static final ConfigValue<Double> CUSTOM_CLOUD_DETAIL_DISTANCE = FILE.decimal("atmosphere.clouds.detailDistance", 256.0D, 48.0D, 512.0D);
    public static final ConfigValue<Boolean> SECOND_CLOUD_LAYER = FILE.bool("atmosphere.clouds.secondCustomLayer", true);
    public static final ConfigValue<Boolean> CLOUD_SHADOWS_ENABLED = FILE.bool("atmosphere.clouds.shadows", true);
    public static final ConfigValue<Double> CLOUD_SHADOW_STRENGTH = FILE.decimal("atmosphere.clouds.shadowStrength", 0.24D, 0.0D, 0.6D);

    public static final ConfigValue<Boolean> WATER_EFFECTS_ENABLED = FILE.bool("atmosphere.water.enabled", true);
    public static final ConfigValue<Double> WATER_EFFECTS_STRENGTH = FILE.decimal("atmosphere.water.strength", 0.82D, 0.0D, 1.5D);
    public static final ConfigValue<Boolean> WEATHER_EFFECTS_ENABLED = FILE.bool("atmosphere.weather.enabled", true);
    public static final ConfigValue<Double> WEATHER_EFFECTS_STRENGTH = FILE.decimal("atmosphere.weather.strength", 0.88D, 0.0D, 1.5D);
    public static final ConfigValue<Boolean> ENVIRONMENT_REACTION_ENABLED = FILE.bool("atmosphere.environmentReaction.enabled", true);
    public static final ConfigValue<Double> ENVIRONMENT_REACTION_STRENGTH = FILE.decimal("atmosphere.environmentReaction.strength", 0.78D, 0.0D, 1.5D);

    public static final ConfigValue<Boolean> PIXEL_PARTICLES_ENABLED = FILE.bool("atmosphere.pixelParticles.enabled", true);
    /**
     * Density and opacity span 0 to 2 around a default of 1.0, while size starts at 0.5; the limit
     * defaults to 104 between 8 and 256.
     */
    public static final ConfigValue<Double> PIXEL_PARTICLE_DENSITY = FILE.decimal("atmosphere.pixelParticles.density", 1.0D, 0.0D, 2.0D);
    public static final ConfigValue<Double> PIXEL_PARTICLE_OPACITY = FILE.decimal("atmosphere.pixelParticles.opacity", 1.0D, 0.0D, 2.0D);
    public static final ConfigValue<Double> PIXEL_PARTICLE_SIZE = FILE.decimal("atmosphere.pixelParticles.size", 1.0D, 0.5D, 2.0D);
    public static final ConfigValue<Double> PIXEL_PARTICLE_DISTANCE = FILE.decimal("atmosphere.pixelParticles.distance", 28.0D, 8.0D, 48.0D);
    public static final ConfigValue<Integer> PIXEL_PARTICLE_LIMIT = FILE.integer("atmosphere.pixelParticles.limit", 104, 8, 256);
    /**
     * Each of these switches, like the group's enabled flag, is read independently, and all
     * default to true.
     */
    public static final ConfigValue<Boolean> PIXEL_HOT_BIOMES = FILE.bool("atmosphere.pixelParticles.hotBiomes", true);
    public static final ConfigValue<Boolean> PIXEL_FOREST_BIOMES = FILE.bool("atmosphere.pixelParticles.forestBiomes", true);
    public static final ConfigValue<Boolean> PIXEL_COLD_BIOMES = FILE.bool("atmosphere.pixelParticles.coldBiomes", true);
    public static final ConfigValue<Boolean> PIXEL_WATER_BIOMES = FILE.bool("atmosphere.pixelParticles.waterBiomes", true);
    public static final ConfigValue<Boolean> PIXEL_CAVE_BIOMES = FILE.bool("atmosphere.pixelParticles.caves", true);
    public static final ConfigValue<Boolean> PIXEL_NETHER = FILE.bool("atmosphere.pixelParticles.nether", true);
    public static final ConfigValue<Boolean> PIXEL_END = FILE.bool("atmosphere.pixelParticles.end", true);
    public static final ConfigValue<Boolean> FALLING_LEAVES_ENABLED = FILE.bool("atmosphere.pixelParticles.fallingLeaves", true);
    public static final ConfigValue<Boolean> SURFACE_RIPPLES_ENABLED = FILE.bool("atmosphere.pixelParticles.surfaceRipples", true);

    public static final ConfigValue<Boolean> WIND_ENABLED = FILE.bool("atmosphere.wind.enabled", true);
    /**
     * The streak count may be 0, and wind strength reaches 4.0, the highest upper number of any
     * value named strength here.
     */
    public static final ConfigValue<Integer> WIND_STREAK_COUNT = FILE.integer("atmosphere.wind.streakCount", 18, 0, 80);
    public static final ConfigValue<Double> WIND_STRENGTH = FILE.decimal("atmosphere.wind.strength", 1.00D, 0.0D, 4.0D);
    public static final ConfigValue<Double> WIND_STREAK_ALPHA = FILE.decimal("atmosphere.wind.alpha", 0.16D, 0.0D, 0.80D);

    private AtmosphereConfig() {
    }

    /**
     * SymeDor.onInitializeClient calls this before ClientHooks.register.
     */
    public static void load() {
        // Class initialization has finished before this body runs, so FILE and every value above
        // already exist when the file is read.
        FILE.load();
    }

    public static void save() {
        // Like load and reset, this only forwards to FILE, the single file shared by all values
        // declared here.
        FILE.save();
    }

    public static void reset() {
        FILE.reset();
    }
}
