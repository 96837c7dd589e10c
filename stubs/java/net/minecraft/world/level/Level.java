// Stand-in for Minecraft 26.2's Level, not the game's code: written from SymeDor's calls.
package net.minecraft.world.level;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.renderer.block.BlockAndTintGetter;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.dimension.DimensionType;

/**
 * A world held in memory: blocks per chunk, biome areas, entities, clocks and weather.
 *
 * Chunks: a chunk counts as loaded once a block is set in it or the host calls loadChunk(x, z)
 * (for empty air chunks). Unloaded positions read as air that sees the sky.
 */
public class Level implements BlockAndTintGetter {
    private static final int MAX_LIGHT = 15;

    private final DimensionType dimensionType;
    private final Map<Long, LevelChunk> chunks = new HashMap<>();
    private final List<BiomeArea> biomeAreas = new ArrayList<>();
    private Holder<Biome> defaultBiome = Holder.direct(Biome.builder().build());
    protected final List<Entity> entities = new ArrayList<>();
    private long gameTime;
    private long dayTime;
    private float rainLevel;
    private float thunderLevel;

    public Level(DimensionType dimensionType) {
        this.dimensionType = dimensionType;
    }

    public DimensionType dimensionType() {
        return dimensionType;
    }

    // ---- building ----

    /** Sets the block, loading its chunk; air clears the position. */
    public void setBlock(BlockPos pos, BlockState state) {
        LevelChunk chunk = chunks.get(ChunkPos.pack(pos.getX() >> 4, pos.getZ() >> 4));
        if (chunk == null) {
            if (state.isAir()) return;
            chunk = loadChunk(pos.getX() >> 4, pos.getZ() >> 4);
        }
        chunk.setBlockState(pos, state);
    }

    /** Marks the chunk loaded (creating it empty if new) and returns it. */
    public LevelChunk loadChunk(int chunkX, int chunkZ) {
        return chunks.computeIfAbsent(ChunkPos.pack(chunkX, chunkZ), key -> new LevelChunk(new ChunkPos(chunkX, chunkZ)));
    }

    /** Drops the loaded chunk: its positions read as unloaded again. */
    public void drop(ChunkPos pos) {
        chunks.remove(ChunkPos.pack(pos.x(), pos.z()));
    }

    /** The biome everywhere no setBiome area covers. */
    public void setDefaultBiome(Holder<Biome> biome) {
        this.defaultBiome = biome;
    }

    /** The biome for the box between two corners (inclusive); later areas win where they overlap. */
    public void setBiome(BlockPos from, BlockPos to, Holder<Biome> biome) {
        biomeAreas.add(new BiomeArea(
                Math.min(from.getX(), to.getX()), Math.min(from.getY(), to.getY()), Math.min(from.getZ(), to.getZ()),
                Math.max(from.getX(), to.getX()), Math.max(from.getY(), to.getY()), Math.max(from.getZ(), to.getZ()),
                biome));
    }

    /** Adds the entity to the level's list (it was constructed with this level). */
    public void addEntity(Entity entity) {
        entities.add(entity);
    }

    public void setGameTime(long time) {
        this.gameTime = time;
    }

    public void setDayTime(long time) {
        this.dayTime = time;
    }

    /** Rain strength 0..1. */
    public void setRainLevel(float level) {
        this.rainLevel = level;
    }

    /** Thunder strength 0..1. */
    public void setThunderLevel(float level) {
        this.thunderLevel = level;
    }

    /**
     * One game tick: both clocks advance by one, every entity ticks, and removed entities leave
     * the list.
     */
    public void tick() {
        gameTime++;
        dayTime++;
        for (Entity entity : List.copyOf(entities)) {
            if (!entity.isRemoved()) entity.tick();
        }
        entities.removeIf(Entity::isRemoved);
    }

    // ---- reading ----

    @Override
    public BlockState getBlockState(BlockPos pos) {
        LevelChunk chunk = chunks.get(ChunkPos.pack(pos.getX() >> 4, pos.getZ() >> 4));
        return chunk == null ? Blocks.AIR.defaultBlockState() : chunk.getBlockState(pos);
    }

    public boolean hasChunk(int chunkX, int chunkZ) {
        return chunks.containsKey(ChunkPos.pack(chunkX, chunkZ));
    }

    public boolean hasChunkAt(BlockPos pos) {
        return hasChunk(pos.getX() >> 4, pos.getZ() >> 4);
    }

    /** The loaded chunk, or a new empty one (not stored) when it is not loaded. */
    public LevelChunk getChunk(int chunkX, int chunkZ) {
        LevelChunk chunk = chunks.get(ChunkPos.pack(chunkX, chunkZ));
        return chunk != null ? chunk : new LevelChunk(new ChunkPos(chunkX, chunkZ));
    }

    @Override
    public Holder<Biome> getBiome(BlockPos pos) {
        for (int i = biomeAreas.size() - 1; i >= 0; i--) {
            BiomeArea area = biomeAreas.get(i);
            if (area.contains(pos)) return area.biome;
        }
        return defaultBiome;
    }

    public long getGameTime() {
        return gameTime;
    }

    /** The day clock in ticks (0 sunrise, 6000 noon, 12000 sunset, 18000 midnight), not wrapped. */
    public long getDefaultClockTime() {
        return dayTime;
    }

    public float getRainLevel(float partialTick) {
        return rainLevel;
    }

    public float getThunderLevel(float partialTick) {
        return thunderLevel;
    }

    /** True when nothing at or above pos in its column stops sky light. */
    public boolean canSeeSky(BlockPos pos) {
        LevelChunk chunk = chunks.get(ChunkPos.pack(pos.getX() >> 4, pos.getZ() >> 4));
        return chunk == null || chunk.canSeeSky(pos);
    }

    /**
     * How dark the sky is, 0 (full day) to 11 (night): the sun's height over the day clock,
     * dimmed further by rain and thunder.
     */
    public int getSkyDarken() {
        double angle = (Math.floorMod(dayTime, 24_000L) - 6_000.0) / 24_000.0 * Math.PI * 2.0;
        double sun = Math.max(0.0, Math.min(1.0, 0.5 + 2.0 * Math.cos(angle)));
        sun *= 1.0 - rainLevel * 5.0 / 16.0;
        sun *= 1.0 - thunderLevel * 5.0 / 16.0;
        return (int) ((1.0 - sun) * 11.0);
    }

    /**
     * Light 0..15 at pos. A flood fill from pos through blocks without a full-cube collision
     * shape, losing one level per step: sky light is 15 where a cell sees the sky (0 without sky
     * light in this dimension); block light starts at each block's emission, including emitting
     * full cubes at the edge of the fill.
     */
    public int getBrightness(LightLayer layer, BlockPos pos) {
        if (layer == LightLayer.SKY && !dimensionType.hasSkyLight()) return 0;
        int best = 0;
        Set<Long> visited = new HashSet<>();
        ArrayDeque<BlockPos> queue = new ArrayDeque<>();
        ArrayDeque<Integer> distances = new ArrayDeque<>();
        queue.add(pos);
        distances.add(0);
        visited.add(pos.asLong());
        while (!queue.isEmpty()) {
            BlockPos cell = queue.poll();
            int distance = distances.poll();
            if (MAX_LIGHT - distance <= best) break;
            best = Math.max(best, lightSource(layer, cell) - distance);
            for (Direction direction : Direction.values()) {
                BlockPos next = cell.relative(direction);
                if (!visited.add(next.asLong())) continue;
                BlockState state = getBlockState(next);
                if (state.getCollisionShape(this, next).isFullBlock()) {
                    if (layer == LightLayer.BLOCK) best = Math.max(best, state.getLightEmission() - distance - 1);
                    continue;
                }
                queue.add(next);
                distances.add(distance + 1);
            }
        }
        return Math.max(0, best);
    }

    private int lightSource(LightLayer layer, BlockPos pos) {
        if (layer == LightLayer.SKY) return canSeeSky(pos) ? MAX_LIGHT : 0;
        return getBlockState(pos).getLightEmission();
    }

    private record BiomeArea(int minX, int minY, int minZ, int maxX, int maxY, int maxZ, Holder<Biome> biome) {
        boolean contains(BlockPos pos) {
            return pos.getX() >= minX && pos.getX() <= maxX && pos.getY() >= minY && pos.getY() <= maxY
                    && pos.getZ() >= minZ && pos.getZ() <= maxZ;
        }
    }
}
