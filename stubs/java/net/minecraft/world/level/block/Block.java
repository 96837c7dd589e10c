// Stand-in for Minecraft 26.2's Block, not the game's code: written from SymeDor's calls.
package net.minecraft.world.level.block;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * A block type with one state. Constructing it registers it in BuiltInRegistries.BLOCK under the
 * id given to Properties.of, e.g.
 * new Block(Block.Properties.of("mymod:lamp").lightLevel(12).mapColor(new MapColor(0xFFAA33))).
 */
public class Block {
    private final Properties properties;
    private final BlockState defaultState;

    public Block(Properties properties) {
        this.properties = properties;
        this.defaultState = new BlockState(this);
        BuiltInRegistries.BLOCK.register(properties.id, this);
    }

    public BlockState defaultBlockState() {
        return defaultState;
    }

    public Identifier getId() {
        return properties.id;
    }

    public Properties properties() {
        return properties;
    }

    /** The sprite the block's model draws: Properties.texture, else "ns:block/path". */
    public Identifier spriteId() {
        return properties.texture != null
                ? properties.texture
                : Identifier.fromNamespaceAndPath(properties.id.getNamespace(), "block/" + properties.id.getPath());
    }

    @Override
    public String toString() {
        return "Block{" + properties.id + "}";
    }

    /** Which biome colour tints the block's model (tint index 0), if any. */
    public enum Tint {
        NONE,
        GRASS,
        FOLIAGE,
        WATER
    }

    /** Builder for a block's id, light, tags, fluid, shape, map colour, tint and texture. */
    public static final class Properties {
        private final Identifier id;
        private int lightEmission;
        private MapColor mapColor = MapColor.NONE;
        private final Set<TagKey<Block>> tags = new HashSet<>();
        private FluidState fluid = FluidState.EMPTY;
        private VoxelShape shape = Shapes.block();
        private boolean hasCollision = true;
        private boolean air;
        private Tint tint = Tint.NONE;
        private Identifier texture;

        private Properties(Identifier id) {
            this.id = id;
        }

        public static Properties of(String id) {
            return new Properties(Identifier.parse(id));
        }

        /** Light level 0..15 the block emits. */
        public Properties lightLevel(int level) {
            this.lightEmission = Math.max(0, Math.min(15, level));
            return this;
        }

        public Properties mapColor(MapColor color) {
            this.mapColor = color;
            return this;
        }

        public Properties tag(TagKey<Block> tag) {
            this.tags.add(tag);
            return this;
        }

        public Properties fluid(FluidState state) {
            this.fluid = state;
            return this;
        }

        /** The outline shape in block-local coordinates (default: the full cube). */
        public Properties shape(VoxelShape value) {
            this.shape = value;
            return this;
        }

        /** Nothing collides with the block; its outline shape stays. */
        public Properties noCollision() {
            this.hasCollision = false;
            return this;
        }

        /** Marks the block as air: empty shapes, no collision. */
        public Properties air() {
            this.air = true;
            this.shape = Shapes.empty();
            this.hasCollision = false;
            return this;
        }

        public Properties tint(Tint value) {
            this.tint = value;
            return this;
        }

        /** Sprite id such as "minecraft:block/torch". */
        public Properties texture(String spriteId) {
            this.texture = Identifier.parse(spriteId);
            return this;
        }

        public int lightEmission() {
            return lightEmission;
        }

        public MapColor mapColor() {
            return mapColor;
        }

        public Set<TagKey<Block>> tags() {
            return tags;
        }

        public FluidState fluid() {
            return fluid;
        }

        public VoxelShape shape() {
            return shape;
        }

        public boolean hasCollision() {
            return hasCollision;
        }

        public boolean isAir() {
            return air;
        }

        public Tint tint() {
            return tint;
        }
    }
}
