/*
 * Declares every setting of the cartoon effects as a static value registered on one properties
 * file, each with a key, a default and, for numbers, a lower and upper bound. The values cover
 * colour grading, posterization, outlines, world effects and item effects. load, save and reset
 * act on the file as a whole, so all settings are read, written or restored together.
 */
package dev.symedor.client;

public final class CartoonEffectsConfig {
    /**
     * Static fields initialise in textual order, so FILE must stay declared above the values;
     * moved below, it would still be null when they register.
     */
    private static final SimpleConfigFile FILE = new SimpleConfigFile("symedor-cartoon.properties");

    /**
     * Accepts profile indices 0 through 3, starting at 0.
     */
    public static final ConfigValue<Integer> ACTIVE_PROFILE = FILE.integer("ui.activeProfile", 0, 0, 3);
    public static final ConfigValue<Boolean> ENABLED = FILE.bool("cartoon.enabled", true);
    public static final ConfigValue<Boolean> POSTERIZATION = FILE.bool("cartoon.posterization.enabled", true);
    /**
     * Posterization band count, 8 by default, bounded to 3..24.
     */
    public static final ConfigValue<Integer> POSTERIZATION_LEVELS = FILE.integer("cartoon.posterization.levels", 8, 3, 24);
    public static final ConfigValue<Double> POSTERIZATION_STRENGTH = FILE.decimal("cartoon.posterization.strength", 0.18D, 0.0D, 1.0D);
    public static final ConfigValue<Boolean> SKY_OUTLINES = FILE.bool("cartoon.skyCloudSunOutlines", true);
    public static final ConfigValue<Boolean> WATER_RIMS = FILE.bool("cartoon.waterShoreRims", true);
    public static final ConfigValue<Boolean> LEAF_RIMS = FILE.bool("cartoon.sunlitLeafRims", true);
    public static final ConfigValue<Double> GREEN_SATURATION = FILE.decimal("cartoon.greenSaturation", 0.28D, 0.0D, 0.6D);
    public static final ConfigValue<Boolean> CHROMATIC_EDGES = FILE.bool("cartoon.glassPrismarineChromaticEdges", true);
    public static final ConfigValue<Boolean> NIGHT_EMISSIVE = FILE.bool("cartoon.nightEmissiveHighlights", true);
    public static final ConfigValue<Boolean> WEATHER_PALETTE = FILE.bool("cartoon.weatherPalette", true);
    /**
     * The default of 1.18 sits above 1 within a 0..2 range, so the out-of-box look is already more
     * saturated than neutral.
     */
    public static final ConfigValue<Double> GLOBAL_SATURATION = FILE.decimal("cartoon.color.saturation", 1.18D, 0.0D, 2.0D);
    public static final ConfigValue<Double> GLOBAL_VIBRANCE = FILE.decimal("cartoon.color.vibrance", 0.24D, 0.0D, 1.0D);
    /**
     * Signed range: negative and positive values lie on either side of the neutral default 0.
     */
    public static final ConfigValue<Double> COLOR_TEMPERATURE = FILE.decimal("cartoon.color.temperature", 0.0D, -1.0D, 1.0D);
    public static final ConfigValue<Double> SCENE_BRIGHTNESS = FILE.decimal("cartoon.color.brightness", 1.0D, 0.5D, 1.5D);
    public static final ConfigValue<Double> SHADOW_LIFT = FILE.decimal("cartoon.color.shadowLift", 0.025D, 0.0D, 0.3D);
    public static final ConfigValue<Boolean> PROJECTILE_TRAILS = FILE.bool("world.projectileTrails", true);
    public static final ConfigValue<Boolean> LIGHT_SPARKS = FILE.bool("world.lightSparks", true);
    public static final ConfigValue<Boolean> ORE_OUTLINES = FILE.bool("world.oreOutlines", true);
    /**
     * Line width in pixels per its key, default 4 within 1..10.
     */
    public static final ConfigValue<Double> ORE_OUTLINE_THICKNESS = FILE.decimal("world.oreOutline.lineWidthPixels", 4.0D, 1.0D, 10.0D);
    public static final ConfigValue<Double> ORE_OUTLINE_OPACITY = FILE.decimal("world.oreOutline.opacity", 0.92D, 0.1D, 1.0D);
    public static final ConfigValue<Double> ORE_OUTLINE_BRIGHTNESS = FILE.decimal("world.oreOutline.brightness", 0.42D, 0.0D, 1.0D);
    /**
     * Distance default 14, bounded to 4..24.
     */
    public static final ConfigValue<Integer> ORE_OUTLINE_DISTANCE = FILE.integer("world.oreOutline.distance", 14, 4, 24);
    /**
     * Outline count cap, default 192, bounded to 32..512.
     */
    public static final ConfigValue<Integer> ORE_OUTLINE_MAX_COUNT = FILE.integer("world.oreOutline.maxCount", 192, 32, 512);
    public static final ConfigValue<Double> ORE_OUTLINE_PULSE = FILE.decimal("world.oreOutline.pulse", 0.16D, 0.0D, 0.5D);
    public static final ConfigValue<Boolean> ORE_OUTLINE_OCCLUSION = FILE.bool("world.oreOutline.cornerOcclusion", true);
    public static final ConfigValue<Boolean> ORE_SPECTATOR_XRAY = FILE.bool("world.oreOutline.spectatorXray", true);
    public static final ConfigValue<Boolean> NIGHT_PLANT_GLOW = FILE.bool("world.nightPlantCrystalGlow", true);
    public static final ConfigValue<Boolean> RARITY_OUTLINES = FILE.bool("items.rarityOutlines", true);
    public static final ConfigValue<Boolean> ITEM_SQUASH = FILE.bool("items.squashStretch", true);
    public static final ConfigValue<Boolean> DAMAGE_FLASH = FILE.bool("entities.damageOutlineFlash", true);
    public static final ConfigValue<Boolean> RAINBOW_GLINT = FILE.bool("items.rainbowGlint", true);

    /**
     * Delegates to the shared file, which serves every value above.
     */
    public static void load() { FILE.load(); }
    public static void save() { FILE.save(); }
    public static void reset() { FILE.reset(); }

    private CartoonEffectsConfig() {}
}
