/*
 * Maps blocks to colored light providers in two concurrent maps, one keyed by Block instance and
 * one by Identifier.
 */
package dev.symedor.api;

import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.Block;

public final class ColoredLightRegistry {
    private static final Map<Block, ColoredLightProvider> BLOCK_PROVIDERS = new ConcurrentHashMap<>();
    private static final Map<Identifier, ColoredLightProvider> ID_PROVIDERS = new ConcurrentHashMap<>();

    private ColoredLightRegistry() {
    }

    /**
     * Registering the same block again replaces its earlier provider; a null block or provider
     * throws.
     */
    public static void register(Block block, ColoredLightProvider provider) {
        BLOCK_PROVIDERS.put(Objects.requireNonNull(block), Objects.requireNonNull(provider));
    }

    /**
     * Builds one ColoredLight up front, so rgb is masked and radius raised once, and the lambda
     * returns that same instance at every position.
     */
    public static void register(Block block, int rgb, float radius, float intensity) {
        ColoredLight light = new ColoredLight(rgb, radius, intensity);
        register(block, (state, level, pos, vanillaLightLevel) -> light);
    }

    public static void register(Identifier blockId, ColoredLightProvider provider) {
        ID_PROVIDERS.put(Objects.requireNonNull(blockId), Objects.requireNonNull(provider));
    }

    public static void register(Identifier blockId, int rgb, float radius, float intensity) {
        ColoredLight light = new ColoredLight(rgb, radius, intensity);
        register(blockId, (state, level, pos, vanillaLightLevel) -> light);
    }

    /**
     * A provider registered by Block instance wins: when both maps hold an entry for the block,
     * the Identifier entry is never consulted; null when neither has one.
     */
    public static ColoredLightProvider find(Block block, Identifier blockId) {
        ColoredLightProvider provider = BLOCK_PROVIDERS.get(block);
        return provider != null ? provider : ID_PROVIDERS.get(blockId);
    }
}
