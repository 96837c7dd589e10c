// Stand-in for Minecraft 26.2's Biome, not the game's code: written from SymeDor's calls.
package net.minecraft.world.level.biome;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A biome's climate and colours. Build with Biome.builder()...build(); give it tags by wrapping it
 * in Holder.direct(biome, BiomeTags.IS_FOREST, ...).
 */
public final class Biome {
    /** Encodes every field, e.g. {"temperature":0.8,"downfall":0.4,"has_precipitation":true,"effects":{...}}. */
    public static final Codec<Biome> DIRECT_CODEC = new Codec<>() {
        @Override
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, Biome biome) {
            Map<String, T> effects = new LinkedHashMap<>();
            effects.put("water_color", ops.createInt(biome.waterColor));
            effects.put("foliage_color", ops.createInt(biome.foliageColor));
            effects.put("grass_color", ops.createInt(biome.grassColor));
            effects.put("sky_color", ops.createInt(biome.skyColor));
            effects.put("fog_color", ops.createInt(biome.fogColor));
            Map<String, T> fields = new LinkedHashMap<>();
            fields.put("has_precipitation", ops.createBoolean(biome.hasPrecipitation));
            fields.put("temperature", ops.createFloat(biome.temperature));
            fields.put("downfall", ops.createFloat(biome.downfall));
            fields.put("effects", ops.createMap(effects));
            return DataResult.success(ops.createMap(fields));
        }
    };

    private final float temperature;
    private final float downfall;
    private final boolean hasPrecipitation;
    private final int waterColor;
    private final int foliageColor;
    private final int grassColor;
    private final int skyColor;
    private final int fogColor;

    private Biome(Builder builder) {
        this.temperature = builder.temperature;
        this.downfall = builder.downfall;
        this.hasPrecipitation = builder.hasPrecipitation;
        this.waterColor = builder.waterColor;
        this.foliageColor = builder.foliageColor;
        this.grassColor = builder.grassColor;
        this.skyColor = builder.skyColor;
        this.fogColor = builder.fogColor;
    }

    public static Builder builder() {
        return new Builder();
    }

    public float getBaseTemperature() {
        return temperature;
    }

    public boolean hasPrecipitation() {
        return hasPrecipitation;
    }

    public int getWaterColor() {
        return waterColor;
    }

    /**
     * This stub returns the builder's fixed foliage colour, unlike Minecraft, which takes it from
     * the foliage colour map by temperature and downfall when the biome sets no override.
     */
    public int getFoliageColor() {
        return foliageColor;
    }

    /** The grass colour; the same everywhere in the biome. */
    public int getGrassColor(double x, double z) {
        // This stub returns the builder's one grass colour and ignores x and z, unlike Minecraft,
        // where a biome without a grass colour override takes it from the grass colour map by
        // temperature and downfall, and the swamp modifier varies it with position.
        return grassColor;
    }

    public int getSkyColor() {
        return skyColor;
    }

    public int getFogColor() {
        return fogColor;
    }

    /** Defaults describe a temperate, rainy grassland. */
    public static final class Builder {
        private float temperature = 0.8F;
        private float downfall = 0.4F;
        private boolean hasPrecipitation = true;
        private int waterColor = 0x3F76E4;
        private int foliageColor = 0x77AB2F;
        private int grassColor = 0x91BD59;
        private int skyColor = 0x78A7FF;
        private int fogColor = 0xC0D8FF;

        private Builder() {
        }

        public Builder temperature(float value) {
            this.temperature = value;
            return this;
        }

        public Builder downfall(float value) {
            this.downfall = value;
            return this;
        }

        public Builder hasPrecipitation(boolean value) {
            this.hasPrecipitation = value;
            return this;
        }

        public Builder waterColor(int rgb) {
            this.waterColor = rgb;
            return this;
        }

        public Builder foliageColor(int rgb) {
            this.foliageColor = rgb;
            return this;
        }

        public Builder grassColor(int rgb) {
            this.grassColor = rgb;
            return this;
        }

        public Builder skyColor(int rgb) {
            this.skyColor = rgb;
            return this;
        }

        public Builder fogColor(int rgb) {
            this.fogColor = rgb;
            return this;
        }

        public Biome build() {
            return new Biome(this);
        }
    }
}
