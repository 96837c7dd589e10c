/*
 * Holds one set of block-id overrides parsed from the config and uses it to turn a block state
 * into a ColoredLight, or null for no light. shouldConsider is a cheap filter that never calls
 * providers or texture lookups, and resolve walks the full priority chain. resolveHeld feeds an
 * item's block into both. The known-light table and the set of already-warned override strings are
 * static, so they are shared by every resolver built through fromConfig.
 */
package dev.symedor.client;

import dev.symedor.SymeDor;
import dev.symedor.api.ColoredLight;
import dev.symedor.api.ColoredLightProvider;
import dev.symedor.api.ColoredLightRegistry;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.renderer.block.BlockAndTintGetter;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Resolves colored light for block states. Configured overrides take priority,
 * then providers registered through the API, then known vanilla lights and,
 * if enabled, automatic detection of other light-emitting blocks.
 */
final class ColoredLightResolver {
    /**
     * Sentinel for "off" overrides, compared by identity rather than equals. A parsed override
     * with the same values is a different instance, so it still reaches toLight, which returns
     * null because intensity is 0.
     */
    private static final Definition DISABLED = new Definition(0, 0.0F, 0.0F);
    private static final Map<Identifier, Definition> KNOWN_LIGHTS = createKnownLights();

    /**
     * Static so that each distinct invalid override string is logged once, even when fromConfig
     * runs again after a config reload.
     */
    private static final Set<String> WARNED_OVERRIDES = new HashSet<>();

    private final Map<Identifier, Definition> overrides;

    private ColoredLightResolver(Map<Identifier, Definition> overrides) {
        this.overrides = overrides;
    }

    /**
     * Invalid entries are dropped with a warning. When two entries name the same block, the later
     * one replaces the earlier, because HashMap.put overwrites.
     */
    static ColoredLightResolver fromConfig() {
        Map<Identifier, Definition> parsed = new HashMap<>();
        for (String value : RimLightConfig.COLORED_LIGHT_OVERRIDES.get()) {
            parseOverride(value, parsed);
        }
        return new ColoredLightResolver(parsed);
    }

    /**
     * A true result does not promise light. For example, a known light with emission 0 passes
     * here, but resolve returns null for it.
     */
    boolean shouldConsider(BlockState state) {
        Block block = state.getBlock();
        Identifier id = BuiltInRegistries.BLOCK.getKey(block);
        Definition override = overrides.get(id);
        if (override == DISABLED) return false;
        if (override != null || ColoredLightRegistry.find(block, id) != null) return true;

        // This check comes after the override and provider checks, so a configured override or a
        // provider can still light a block that carries a fluid. Known and automatic lights
        // cannot.
        if (!state.getFluidState().isEmpty()) return false;
        if (KNOWN_LIGHTS.containsKey(id)) return true;
        return RimLightConfig.AUTO_DETECT_MODDED_LIGHTS.get() && state.getLightEmission() > 0;
    }

    /**
     * Overrides use toLight with requireVanillaEmission false, so an override can light a block
     * whose vanilla emission is 0. With radius 0 it gets automaticRadius(0), which is at least 4.
     */
    ColoredLight resolve(BlockState state, BlockAndTintGetter level, BlockPos pos) {
        int vanillaLevel = state.getLightEmission();
        Block block = state.getBlock();
        Identifier id = BuiltInRegistries.BLOCK.getKey(block);
        Definition override = overrides.get(id);

        if (override == DISABLED) return null;
        if (override != null) {
            return override.toLight(vanillaLevel, false);
        }

        ColoredLightProvider provider = ColoredLightRegistry.find(block, id);
        if (provider != null) {
            try {
                return provider.getLight(state, level, pos, vanillaLevel);
            } catch (RuntimeException exception) {
                SymeDor.LOGGER.error("Colored-light provider failed for {} at {}", id, pos, exception);
                return null;
            }
        }

        Definition known = KNOWN_LIGHTS.get(id);
        if (known != null) {
            // Known entries need vanilla emission above 0. An unlit furnace or campfire (emission
            // 0) therefore yields null. The table color only serves as the fallback passed to the
            // texture lookup, while radius and intensity come from the definition.
            ColoredLight defined = known.toLight(vanillaLevel, true);
            if (defined == null) return null;
            int textureColor = BlockTextureLightColor.find(state, level, pos, defined.rgb());
            return new ColoredLight(textureColor, defined.radius(), defined.intensity());
        }

        // Automatic detection always uses intensity 1. Its color is inferred from the name or map
        // color and then handed to the texture lookup as the fallback.
        if (RimLightConfig.AUTO_DETECT_MODDED_LIGHTS.get() && vanillaLevel > 0) {
            int fallbackColor = BlockTextureLightColor.find(
                    state, level, pos, inferColor(state, level, pos, id));
            return new ColoredLight(fallbackColor, automaticRadius(vanillaLevel), 1.0F);
        }
        return null;
    }

    /**
     * Uses the block's default state, not any state stored on the stack. pos is only used for
     * lookups; the block is not actually placed there.
     */
    ColoredLight resolveHeld(ItemStack stack, BlockAndTintGetter level, BlockPos pos) {
        if (stack == null || stack.isEmpty() || !(stack.getItem() instanceof BlockItem blockItem)) return null;

        BlockState state = blockItem.getBlock().defaultBlockState();
        return shouldConsider(state) ? resolve(state, level, pos) : null;
    }

    /**
     * Accepts "id=off" or "id=color[,radius[,intensity]]". For example,
     * "minecraft:torch=#FF8800,12,1.5" becomes Definition(0xFF8800, 12, 1.5). A missing radius is
     * 0, meaning automatic, and a missing intensity is 1. Every RuntimeException, including
     * NumberFormatException, lands in the catch, so a bad entry is skipped rather than failing the
     * load.
     */
    private static void parseOverride(String raw, Map<Identifier, Definition> target) {
        try {
            int separator = raw.indexOf('=');
            // separator <= 0 rejects an empty id before '=', and the second test rejects a line
            // with nothing after it.
            if (separator <= 0 || separator == raw.length() - 1) {
                throw new IllegalArgumentException("missing '=' or value");
            }

            // tryParse returns null instead of throwing, so null is turned into an exception to
            // reach the shared warning path.
            Identifier id = Identifier.tryParse(raw.substring(0, separator).trim());
            if (id == null) throw new IllegalArgumentException("invalid block id");

            String value = raw.substring(separator + 1).trim();
            if ("off".equalsIgnoreCase(value)) {
                target.put(id, DISABLED);
                return;
            }

            // split drops trailing empty strings, so "#FF0000," counts as color only. "," alone
            // yields zero parts and is rejected.
            String[] parts = value.split(",");
            if (parts.length < 1 || parts.length > 3) {
                throw new IllegalArgumentException("expected color[,radius[,intensity]]");
            }

            int rgb = parseRgb(parts[0].trim());
            float radius = parts.length >= 2 ? Float.parseFloat(parts[1].trim()) : 0.0F;
            float intensity = parts.length >= 3 ? Float.parseFloat(parts[2].trim()) : 1.0F;
            // "NaN" and "Infinity" parse as floats, so finiteness is checked before the range
            // tests.
            if (!Float.isFinite(radius) || !Float.isFinite(intensity)
                    || radius < 0.0F || radius > 128.0F
                    || intensity < 0.0F || intensity > 8.0F) {
                throw new IllegalArgumentException("radius/intensity outside supported range");
            }
            target.put(id, new Definition(rgb, radius, intensity));
        } catch (RuntimeException exception) {
            if (WARNED_OVERRIDES.add(raw)) {
                SymeDor.LOGGER.warn("Ignoring invalid colored-light override '{}': {}", raw, exception.getMessage());
            }
        }
    }

    /**
     * Takes exactly six characters after an optional '#'. The mask keeps the result to 24 bits;
     * for example, the signed input "-00001" parses to -1 and becomes 0xFFFFFF.
     */
    private static int parseRgb(String value) {
        String hex = value.startsWith("#") ? value.substring(1) : value;
        if (hex.length() != 6) throw new IllegalArgumentException("color must be RRGGBB");
        return Integer.parseInt(hex, 16) & 0xFFFFFF;
    }

    /**
     * Keywords in the block path win first. Otherwise the map color is brightened: 0x806040 has
     * peak 128, so scale = 235/128 and the result is 0xEBB076. Too dark (peak under 40) or too
     * gray (spread under 24) gives the fixed fallback color.
     */
    private static int inferColor(BlockState state, BlockGetter level, BlockPos pos, Identifier id) {
        String path = id.getPath().toLowerCase(Locale.ROOT);
        int named = inferNamedColor(path);
        if (named >= 0) return named;

        int mapColor;
        try {
            mapColor = state.getMapColor(level, pos).col & 0xFFFFFF;
        } catch (RuntimeException ignored) {
            // A failing map-color lookup becomes 0, and peak 0 then takes the fixed fallback.
            mapColor = 0;
        }
        int r = (mapColor >> 16) & 0xFF;
        int g = (mapColor >> 8) & 0xFF;
        int b = mapColor & 0xFF;
        int peak = Math.max(r, Math.max(g, b));
        int floor = Math.min(r, Math.min(g, b));
        if (peak < 40 || peak - floor < 24) return 0xFFD09A;

        // Capping the scale at 2 stops near-black colors from blowing up: a peak of 40 reaches
        // only 80, not 235.
        float scale = Math.min(2.0F, 235.0F / peak);
        r = Math.min(255, Math.round(r * scale));
        g = Math.min(255, Math.round(g * scale));
        b = Math.min(255, Math.round(b * scale));
        return (r << 16) | (g << 8) | b;
    }

    /**
     * Checks run in order and use substring matching, so more specific keywords must come first:
     * "redstone" before "red", and "light_blue" before "blue". -1 means no match and cannot
     * collide with a color, since colors are non-negative.
     */
    private static int inferNamedColor(String path) {
        if (path.contains("soul")) return 0x52D9FF;
        if (path.contains("redstone")) return 0xFF3526;
        if (path.contains("amethyst") || path.contains("purple")) return 0xBE78FF;
        if (path.contains("magenta")) return 0xFF55D9;
        if (path.contains("pink")) return 0xFF86BD;
        if (path.contains("cyan")) return 0x42E8E0;
        if (path.contains("light_blue") || path.contains("aqua")) return 0x76CFFF;
        if (path.contains("blue")) return 0x668CFF;
        if (path.contains("lime")) return 0x9DFF61;
        if (path.contains("green")) return 0x65E879;
        if (path.contains("yellow")) return 0xFFE56B;
        if (path.contains("orange") || path.contains("blaze")) return 0xFF922F;
        if (path.contains("red")) return 0xFF554A;
        return -1;
    }

    /**
     * Computes 4 plus the emission level times the configured step, never below 4. With a step of
     * 0.5 and level 15, the radius is 11.5.
     */
    private static float automaticRadius(int vanillaLevel) {
        return Math.max(4.0F, 4.0F + vanillaLevel * RimLightConfig.COLORED_LIGHT_RADIUS_PER_LEVEL.get().floatValue());
    }

    /**
     * Entries from add get radius 0, so their radius follows the block's emission. The soul lights
     * get a fixed radius of 10 and intensity 0.75. Map.copyOf makes the shared table unmodifiable.
     */
    private static Map<Identifier, Definition> createKnownLights() {
        Map<Identifier, Definition> map = new HashMap<>();
        warm(map, "torch", "wall_torch", "lantern", "campfire", "fire", "glowstone",
                "shroomlight", "jack_o_lantern", "magma_block", "cave_vines",
                "cave_vines_plant", "furnace", "blast_furnace", "smoker", "brown_mushroom");
        addExplicit(map, 0x55FFFF, 10.0F, 0.75F,
                "soul_torch", "soul_wall_torch", "soul_lantern", "soul_campfire", "soul_fire");
        add(map, 0xA7F1FF, "sea_lantern", "glow_lichen");
        add(map, 0xFF3828, "redstone_torch", "redstone_wall_torch");
        add(map, 0xD3A0FF, "end_rod", "amethyst_cluster",
                "large_amethyst_bud", "medium_amethyst_bud", "small_amethyst_bud");
        add(map, 0x985BFF, "crying_obsidian", "respawn_anchor");
        add(map, 0x58E8E0, "sculk_catalyst", "sculk_shrieker",
                "sculk_sensor", "calibrated_sculk_sensor");
        add(map, 0xFFD77A, "ochre_froglight");
        add(map, 0xA5FF99, "verdant_froglight");
        add(map, 0xFFACEB, "pearlescent_froglight");
        return Map.copyOf(map);
    }

    private static void warm(Map<Identifier, Definition> target, String... paths) {
        add(target, 0xFFB05A, paths);
    }

    private static void add(Map<Identifier, Definition> target, int rgb, String... paths) {
        for (String path : paths) {
            target.put(Identifier.tryParse("minecraft:" + path), new Definition(rgb, 0.0F, 1.0F));
        }
    }

    private static void addExplicit(Map<Identifier, Definition> target, int rgb, float radius,
            float intensity, String... paths) {
        for (String path : paths) {
            target.put(Identifier.tryParse("minecraft:" + path), new Definition(rgb, radius, intensity));
        }
    }

    /**
     * A radius of 0 defers to automaticRadius. requireVanillaEmission separates known lights
     * (true), which need the block to emit, from overrides (false).
     */
    private record Definition(int rgb, float radius, float intensity) {
        ColoredLight toLight(int vanillaLevel, boolean requireVanillaEmission) {
            if (requireVanillaEmission && vanillaLevel <= 0) return null;
            float resolvedRadius = radius > 0.0F ? radius : automaticRadius(vanillaLevel);
            // An intensity of 0, which parseOverride allows, turns the entry into no light, just
            // like "off".
            if (resolvedRadius <= 0.0F || intensity <= 0.0F) return null;
            return new ColoredLight(rgb, resolvedRadius, intensity);
        }
    }
}
