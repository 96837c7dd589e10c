/*
 * Derives an outline colour for a dropped item by picking one of its particle sprites, loading the
 * matching texture, and averaging its pixels weighted toward opaque, saturated and bright ones.
 * Results are cached by sprite name until clearCache() runs. Any lookup, read or runtime failure
 * returns a fixed fallback. Values are packed as 0xRRGGBB with no alpha bits.
 */
package dev.symedor.client;

import com.mojang.blaze3d.platform.NativeImage;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.entity.state.ItemEntityRenderState;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.util.RandomSource;

public final class ItemOutlineColor {
    private static final int FALLBACK = 0x00FFD36A;
    /**
     * This is a plain HashMap with no synchronisation, so each texture is scanned once per sprite
     * name.
     */
    private static final Map<Identifier, Integer> CACHE = new HashMap<>();

    private ItemOutlineColor() {
    }

    public static int find(ItemEntityRenderState state, int seed) {
        try {
            // A fixed seed makes the sprite choice repeatable, so the same seed reaches the same
            // cache entry.
            TextureAtlasSprite sprite = state.item.pickParticleMaterial(RandomSource.create(seed)).sprite();
            return CACHE.computeIfAbsent(sprite.contents().name(), ItemOutlineColor::scanSprite);
        } catch (RuntimeException ignored) {
            return FALLBACK;
        }
    }

    public static void clearCache() {
        CACHE.clear();
    }

    private static int scanSprite(Identifier spriteId) {
        // A sprite named ns:item/apple is read from ns:textures/item/apple.png.
        Identifier textureId = Identifier.fromNamespaceAndPath(
            spriteId.getNamespace(),
            "textures/" + spriteId.getPath() + ".png");
        Resource resource = Minecraft.getInstance().getResourceManager().getResource(textureId).orElse(null);
        if (resource == null) return FALLBACK;

        try (var stream = resource.open(); NativeImage image = NativeImage.read(stream)) {
            double redSum = 0;
            double greenSum = 0;
            double blueSum = 0;
            double weightSum = 0;

            for (int y = 0; y < image.getHeight(); ++y) {
                for (int x = 0; x < image.getWidth(); ++x) {
                    int argb = image.getPixel(x, y);
                    int alpha = argb >>> 24 & 0xFF;
                    // Nearly transparent pixels are skipped and add no weight at all.
                    if (alpha < 24) continue;
                    int red = argb >> 16 & 0xFF;
                    int green = argb >> 8 & 0xFF;
                    int blue = argb & 0xFF;
                    int maximum = Math.max(red, Math.max(green, blue));
                    int minimum = Math.min(red, Math.min(green, blue));
                    double value = maximum / 255.0;
                    double saturation = maximum == 0 ? 0.0 : (double)(maximum - minimum) / maximum;
                    // Favour opaque, saturated and bright pixels in the average
                    double weight = (alpha / 255.0) * (0.35 + saturation * 0.90) * (0.25 + value * 0.75);
                    redSum += red * weight;
                    greenSum += green * weight;
                    blueSum += blue * weight;
                    weightSum += weight;
                }
            }

            // This is reached when every pixel was skipped or weighted almost zero, and it avoids
            // dividing by zero.
            if (weightSum < 0.001) return FALLBACK;
            int red = brighten((int)Math.round(redSum / weightSum));
            int green = brighten((int)Math.round(greenSum / weightSum));
            int blue = brighten((int)Math.round(blueSum / weightSum));
            return red << 16 | green << 8 | blue;
        } catch (IOException | RuntimeException ignored) {
            return FALLBACK;
        }
    }

    // Maps 0..255 onto 28..255 so the outline never goes fully dark
    private static int brighten(int channel) {
        // Integer division rounds down, so 128 becomes 28 + 113 = 141, and 255 maps exactly to
        // 255.
        return Math.min(255, 28 + channel * 227 / 255);
    }
}
