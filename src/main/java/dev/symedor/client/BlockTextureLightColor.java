/*
 * Derives one RGB colour for a block state from the textures on its model. find gathers every
 * distinct sprite-and-tint pair on the model's quads. scanSprite reads each sprite's PNG and keeps
 * its tinted pixel nearest full saturation and brightness. The pixel with the smallest distance
 * across all sprites wins. Per-key results sit in a static cache shared by all calls until
 * clearCache empties it.
 */
package dev.symedor.client;

import com.mojang.blaze3d.platform.NativeImage;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.color.block.BlockColors;
import net.minecraft.client.color.block.BlockTintSource;
import net.minecraft.client.renderer.block.BlockAndTintGetter;
import net.minecraft.client.renderer.block.dispatch.BlockStateModel;
import net.minecraft.client.renderer.block.dispatch.BlockStateModelPart;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.geometry.BakedQuad;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;

final class BlockTextureLightColor {
    /**
     * Kept in a field because Direction.values() returns a fresh array on each call.
     */
    private static final Direction[] DIRECTIONS = Direction.values();
    /**
     * Keyed by sprite name plus tint, so one texture seen under two different tints is scanned and
     * cached twice.
     */
    private static final Map<SpriteTintKey, Candidate> SPRITE_COLOR_CACHE = new HashMap<>();

    private BlockTextureLightColor() {}

    static int find(BlockState state, BlockAndTintGetter level, BlockPos pos, int fallbackRgb) {
        Minecraft minecraft = Minecraft.getInstance();
        BlockStateModel model = minecraft.getModelManager().getBlockStateModelSet().get(state);
        BlockColors blockColors = minecraft.getBlockColors();
        // Seeding from the state's position seed makes repeated calls for the same position pick
        // the same variant parts.
        RandomSource random = RandomSource.create(state.getSeed(pos));
        List<BlockStateModelPart> parts = new ArrayList<>();
        model.collectParts(random, parts);
        // LinkedHashMap keeps first-seen order, which decides ties below; putIfAbsent in collect
        // keeps the first sprite for a repeated key.
        Map<SpriteTintKey, TextureAtlasSprite> sprites = new LinkedHashMap<>();
        for (BlockStateModelPart part : parts) {
            // The null direction gathers the quads not tied to a face; the inner loop then adds
            // each face's quads.
            collect(part, state, level, pos, null, blockColors, sprites);
            for (Direction direction : DIRECTIONS) {
                collect(part, state, level, pos, direction, blockColors, sprites);
            }
        }
        // A model with no quads at all falls back to its particle sprite, treated as untinted.
        if (sprites.isEmpty()) {
            TextureAtlasSprite particle = model.particleMaterial().sprite();
            sprites.put(new SpriteTintKey(particle.contents().name(), 0xFFFFFF), particle);
        }
        Candidate best = null;
        for (Map.Entry<SpriteTintKey, TextureAtlasSprite> entry : sprites.entrySet()) {
            // computeIfAbsent stores no entry when scanSprite returns null, so sprites that fail
            // to load are scanned again on every call.
            Candidate candidate = SPRITE_COLOR_CACHE.computeIfAbsent(entry.getKey(), BlockTextureLightColor::scanSprite);
            // Strict comparison: on equal distance the sprite seen first keeps its place.
            if (candidate != null && (best == null || candidate.distanceSquared < best.distanceSquared)) {
                best = candidate;
            }
        }
        // fallbackRgb is used only when no sprite yields a pixel, e.g. every texture is missing or
        // nearly transparent.
        return best == null ? fallbackRgb : best.rgb;
    }

    static void clearCache() {
        SPRITE_COLOR_CACHE.clear();
    }

    private static void collect(BlockStateModelPart part, BlockState state, BlockAndTintGetter level, BlockPos pos, Direction direction, BlockColors colors, Map<SpriteTintKey, TextureAtlasSprite> output) {
        for (BakedQuad quad : part.getQuads(direction)) {
            BakedQuad.MaterialInfo material = quad.materialInfo();
            int tint = 0xFFFFFF;
            if (material.isTinted()) {
                BlockTintSource source = colors.getTintSource(state, material.tintIndex());
                if (source != null) {
                    try {
                        // The alpha byte is dropped so the tint scales colour channels only; a
                        // tint source that throws is treated as no tint.
                        tint = source.colorInWorld(state, level, pos) & 0xFFFFFF;
                    } catch (RuntimeException ignored) {
                        tint = 0xFFFFFF;
                    }
                }
            }
            TextureAtlasSprite sprite = material.sprite();
            output.putIfAbsent(new SpriteTintKey(sprite.contents().name(), tint), sprite);
        }
    }

    // Picks the tinted pixel closest to full saturation and full brightness.
    private static Candidate scanSprite(SpriteTintKey key) {
        Identifier spriteId = key.spriteId;
        // Maps the atlas sprite name to its source file, e.g. sprite block/stone in namespace ns
        // becomes ns:textures/block/stone.png.
        Identifier textureId = Identifier.fromNamespaceAndPath(spriteId.getNamespace(), "textures/" + spriteId.getPath() + ".png");
        Resource resource = Minecraft.getInstance().getResourceManager().getResource(textureId).orElse(null);
        if (resource == null) return null;
        try (InputStream stream = resource.open(); NativeImage image = NativeImage.read(stream)) {
            int tintRed = key.tintRgb >> 16 & 0xFF;
            int tintGreen = key.tintRgb >> 8 & 0xFF;
            int tintBlue = key.tintRgb & 0xFF;
            Candidate best = null;
            for (int y = 0; y < image.getHeight(); y++) {
                for (int x = 0; x < image.getWidth(); x++) {
                    int argb = image.getPixel(x, y);
                    int alpha = argb >>> 24 & 0xFF;
                    // Pixels with alpha under 16 are skipped; if every pixel is, best stays null
                    // and the sprite offers no candidate.
                    if (alpha < 16) continue;
                    // Multiplies each channel by the tint scaled to 0..255 with integer division,
                    // e.g. channel 200 under tint 128 gives 25600 / 255 = 100.
                    int red = (argb >> 16 & 0xFF) * tintRed / 255;
                    int green = (argb >> 8 & 0xFF) * tintGreen / 255;
                    int blue = (argb & 0xFF) * tintBlue / 255;
                    int maximum = Math.max(red, Math.max(green, blue));
                    int minimum = Math.min(red, Math.min(green, blue));
                    float value = maximum / 255.0F;
                    float saturation = maximum == 0 ? 0.0F : (float) (maximum - minimum) / maximum;
                    // Squared distance from saturation 1 and value 1: pure red 255,0,0 gives 0,
                    // while mid grey 128,128,128 gives 1 + 0.498² ≈ 1.248.
                    float distanceSquared = (1.0F - saturation) * (1.0F - saturation) + (1.0F - value) * (1.0F - value);
                    if (best == null || distanceSquared < best.distanceSquared) {
                        best = new Candidate(red << 16 | green << 8 | blue, distanceSquared);
                    }
                }
            }
            return best;
        } catch (IOException | RuntimeException ignored) {
            return null;
        }
    }

    /**
     * Record equality over both fields is what lets this serve as the cache key.
     */
    private record SpriteTintKey(Identifier spriteId, int tintRgb) {}
    /**
     * rgb carries no alpha byte; a lower distanceSquared means a better candidate.
     */
    private record Candidate(int rgb, float distanceSquared) {}
}
