/*
 * Declares the client settings as static values, each registered on one shared properties-file
 * object under a dotted key with literal numbers, so that object's load, save and reset act on all
 * of them together. The rim light renderer reads the rim_light values through get() every time it
 * fills its uniform buffer, so a changed value reaches the shader on the next pass.
 */
package dev.symedor.client;

import java.util.List;

public final class RimLightConfig {
	/**
	 * Must stay the first static field: Java runs static initialisers in textual order, and every
	 * value below calls a method on this object while being initialised, so declaring it later
	 * would make those calls fail on null.
	 */
	private static final SimpleConfigFile FILE = new SimpleConfigFile("symedor-client.properties");

	/**
	 * Read by the renderer's canRender check; false stops depth capture, the world passes and the
	 * first-person pass alike.
	 */
	public static final ConfigValue<Boolean> ENABLED =
			FILE.bool("rim_light.enabled", true);
	/**
	 * Thickness and strength go into the first uniform vec4, after the target width and height.
	 */
	public static final ConfigValue<Double> THICKNESS =
			FILE.decimal("rim_light.thickness", 3.0D, 1.0D, 12.0D);
	public static final ConfigValue<Double> STRENGTH =
			FILE.decimal("rim_light.strength", 0.65D, 0.0D, 5.0D);
	/**
	 * Depth threshold and max distance fill the first half of the second uniform vec4, ahead of
	 * the near and far planes.
	 */
	public static final ConfigValue<Double> DEPTH_THRESHOLD =
			FILE.decimal("rim_light.depthThreshold", 0.1D, 0.01D, 2.0D);
	public static final ConfigValue<Double> MAX_DISTANCE =
			FILE.decimal("rim_light.maxDistance", 96.0D, 1.0D, 1024.0D);

	/**
	 * The three channels and the scene influence below fill the third uniform vec4 in the order
	 * red, green, blue, influence.
	 */
	public static final ConfigValue<Double> COLOR_RED =
			FILE.decimal("rim_light.color.red", 0.65D, 0.0D, 2.0D);
	public static final ConfigValue<Double> COLOR_GREEN =
			FILE.decimal("rim_light.color.green", 0.76D, 0.0D, 2.0D);
	public static final ConfigValue<Double> COLOR_BLUE =
			FILE.decimal("rim_light.color.blue", 1.0D, 0.0D, 2.0D);

	public static final ConfigValue<Double> SCENE_COLOR_INFLUENCE =
			FILE.decimal("rim_light.color.sceneInfluence", 0.35D, 0.0D, 1.0D);

	public static final ConfigValue<Boolean> COLORED_LIGHT_ENABLED =
			FILE.bool("colored_lighting.enabled", true);
	public static final ConfigValue<Boolean> AUTO_DETECT_MODDED_LIGHTS =
			FILE.bool("colored_lighting.autoDetectModdedLights", true);
	public static final ConfigValue<Boolean> DYNAMIC_HELD_LIGHTS =
			FILE.bool("colored_lighting.dynamicHeldLights", true);
	public static final ConfigValue<Boolean> BURNING_ENTITY_LIGHTS =
			FILE.bool("colored_lighting.burningEntityLights", true);
	public static final ConfigValue<Integer> COLORED_LIGHT_MAX_LIGHTS =
			FILE.integer("colored_lighting.maxLights", 16, 1, 64);
	public static final ConfigValue<Integer> COLORED_LIGHT_GPU_CAP =
			FILE.integer("colored_lighting.gpuLightCap", 16, 1, 64);
	public static final ConfigValue<Integer> COLORED_LIGHT_SCAN_RADIUS =
			FILE.integer("colored_lighting.scanRadius", 64, 8, 192);
	public static final ConfigValue<Integer> COLORED_LIGHT_RESCAN_TICKS =
			FILE.integer("colored_lighting.rescanIntervalTicks", 2, 1, 200);
	public static final ConfigValue<Integer> COLORED_LIGHT_CHUNK_SCAN_BUDGET =
			FILE.integer("colored_lighting.chunkScanBudget", 2, 1, 16);
	public static final ConfigValue<Integer> COLORED_LIGHT_CLUSTER_SIZE =
			FILE.integer("colored_lighting.clusterSize", 4, 1, 16);
	public static final ConfigValue<Double> COLORED_LIGHT_RADIUS_PER_LEVEL =
			FILE.decimal("colored_lighting.radiusPerLightLevel", 0.48D, 0.2D, 3.0D);
	public static final ConfigValue<Double> COLORED_LIGHT_STRENGTH =
			FILE.decimal("colored_lighting.strength", 0.42D, 0.0D, 4.0D);
	/**
	 * The key string, not the field name, is what this value is registered under, so this field is
	 * tied to the ambientFactor key.
	 */
	public static final ConfigValue<Double> COLORED_LIGHT_MIN_BRIGHTNESS =
			FILE.decimal("colored_lighting.ambientFactor", 0.025D, 0.0D, 1.0D);
	public static final ConfigValue<Double> COLORED_LIGHT_AMBIENT_CAP =
			FILE.decimal("colored_lighting.ambientCap", 0.04D, 0.0D, 1.0D);
	public static final ConfigValue<Boolean> COLORED_LIGHT_WORLD_OCCLUSION =
			FILE.bool("colored_lighting.stableBlockOcclusion", true);
	public static final ConfigValue<Double> COLORED_LIGHT_OCCLUSION_FADE_SPEED =
			FILE.decimal("colored_lighting.occlusionFadeSpeed", 6.0D, 0.5D, 30.0D);
	/**
	 * Defaults to an empty list, so with no stored entry there are no overrides.
	 */
	public static final ConfigValue<List<String>> COLORED_LIGHT_OVERRIDES =
			FILE.stringList("colored_lighting.overrides", List.of());

	public static final ConfigValue<Boolean> BLOOM_ENABLED =
			FILE.bool("selective_bloom.enabled", true);
	public static final ConfigValue<Double> BLOOM_THRESHOLD =
			FILE.decimal("selective_bloom.threshold", 0.12D, 0.0D, 1.0D);
	public static final ConfigValue<Double> BLOOM_STRENGTH =
			FILE.decimal("selective_bloom.strength", 1.1D, 0.0D, 4.0D);
	public static final ConfigValue<Double> BLOOM_RADIUS =
			FILE.decimal("selective_bloom.radius", 1.55D, 0.5D, 4.0D);
	public static final ConfigValue<Boolean> BLOCK_SHADING_ENABLED =
			FILE.bool("shading.blockShadingEnabled", false);

	/**
	 * Each of these delegates to the shared file object and so affects every value declared above.
	 */
	public static void load() { FILE.load(); }
	public static void save() { FILE.save(); }
	public static void reset() { FILE.reset(); }

	/**
	 * Holds only static values and is never instantiated.
	 */
	private RimLightConfig() {}
}
