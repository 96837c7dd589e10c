/*
 * Finds colored light sources around the camera and picks a capped set to return on each call.
 * updateAndGet decides whether to run cache maintenance, a rebuild, or neither. maintainCache
 * keeps one ChunkLightCache per loaded chunk in a square around the camera and rescans a budgeted
 * number of due chunks through scanChunk, which keeps the strongest light per cluster cell.
 * rebuildActiveLights gathers cached sources within the scan radius and keeps the nearest ones,
 * favoring those already active. All state is static and shared across calls, and clear resets it
 * to its starting values.
 */
package dev.symedor.client;

import dev.symedor.api.ColoredLight;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.Set;
import java.util.stream.Collectors;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.phys.Vec3;

final class ColoredLightManager {
    /**
     * Squared so it compares directly with distanceToSqr; the camera must move 4 blocks from the
     * last build position to force a rebuild between maintenance passes.
     */
    private static final double MOVEMENT_REBUILD_DISTANCE_SQUARED = 4.0 * 4.0;
    /**
     * Rescan age in ticks for the chunk containing the camera only; other chunks wait for
     * BACKGROUND_REFRESH_TICKS.
     */
    private static final int NEARBY_REFRESH_TICKS = 6;
    /**
     * Age in game ticks after which any loaded chunk in range becomes due for a rescan, subject to
     * the scan budget.
     */
    private static final int BACKGROUND_REFRESH_TICKS = 100;

    /**
     * Keyed by packed chunk position; holds only chunks that were loaded and inside the square at
     * the last maintenance pass.
     */
    private static final Map<Long, ChunkLightCache> CHUNK_CACHE = new HashMap<>();

    /**
     * The level the cache belongs to; a different level instance in updateAndGet wipes everything
     * first.
     */
    private static ClientLevel scannedLevel;
    /**
     * Long.MIN_VALUE makes the first call run maintenance whatever the game time is.
     */
    private static long nextMaintenanceTick = Long.MIN_VALUE;
    /**
     * NaN coordinates make the isFinite test in updateAndGet report movement, so the first pass
     * rebuilds.
     */
    private static Vec3 lastBuildPosition = new Vec3(Double.NaN, Double.NaN, Double.NaN);
    /**
     * An invalid packed position makes the first call treat the camera's chunk as changed.
     */
    private static long lastCenterChunk = ChunkPos.INVALID_CHUNK_POS;
    /**
     * Last selection, returned as is on calls that neither maintain nor rebuild; it is only ever
     * assigned an unmodifiable list.
     */
    private static List<ColoredLightSource> activeLights = List.of();

    private ColoredLightManager() {}

    static List<ColoredLightSource> updateAndGet(ClientLevel level, Vec3 cameraPosition) {
        // Turning the feature off drops all cached data, so re-enabling starts with full rescans.
        if (!RimLightConfig.COLORED_LIGHT_ENABLED.get()) {
            clear();
            return List.of();
        }

        // clear resets scannedLevel to null, so the new level must be stored after it.
        if (scannedLevel != level) {
            clear();
            scannedLevel = level;
        }

        long gameTime = level.getGameTime();
        // Floor then arithmetic shift gives the right chunk for negative coordinates: x = -0.5
        // floors to -1, and -1 >> 4 is -1, not 0.
        int centerChunkX = (int) Math.floor(cameraPosition.x) >> 4;
        int centerChunkZ = (int) Math.floor(cameraPosition.z) >> 4;
        long centerChunk = ChunkPos.pack(centerChunkX, centerChunkZ);
        boolean changedCenterChunk = centerChunk != lastCenterChunk;
        boolean movedEnough = !Double.isFinite(lastBuildPosition.x)
                || lastBuildPosition.distanceToSqr(cameraPosition) >= MOVEMENT_REBUILD_DISTANCE_SQUARED;

        // Maintenance runs on entering a new chunk or when the rescan interval elapses; between
        // those, only a 4-block move triggers a cheaper rebuild from cached sources.
        if (changedCenterChunk || gameTime >= nextMaintenanceTick) {
            boolean cacheChanged = maintainCache(
                    level,
                    cameraPosition,
                    centerChunkX,
                    centerChunkZ,
                    gameTime,
                    changedCenterChunk);
            // A cache change alone is enough to rebuild even if the camera stood still.
            if (cacheChanged || movedEnough || changedCenterChunk) {
                rebuildActiveLights(cameraPosition);
                lastBuildPosition = cameraPosition;
            }
            lastCenterChunk = centerChunk;
            // Set after every maintenance pass, so due chunks beyond the budget wait for the next
            // interval or chunk change.
            nextMaintenanceTick = gameTime + RimLightConfig.COLORED_LIGHT_RESCAN_TICKS.get();
        } else if (movedEnough) {
            rebuildActiveLights(cameraPosition);
            lastBuildPosition = cameraPosition;
        }

        return activeLights;
    }

    static void clear() {
        CHUNK_CACHE.clear();
        scannedLevel = null;
        nextMaintenanceTick = Long.MIN_VALUE;
        lastBuildPosition = new Vec3(Double.NaN, Double.NaN, Double.NaN);
        lastCenterChunk = ChunkPos.INVALID_CHUNK_POS;
        activeLights = List.of();
    }

    private static boolean maintainCache(
            ClientLevel level,
            Vec3 cameraPosition,
            int centerChunkX,
            int centerChunkZ,
            long gameTime,
            boolean changedCenterChunk) {
        int radius = RimLightConfig.COLORED_LIGHT_SCAN_RADIUS.get();
        // Rounds the block radius up to whole chunks for non-negative radii: 40 becomes (40 + 15)
        // >> 4 = 3, giving a 7 by 7 chunk square.
        int chunkRadius = (radius + 15) >> 4;
        Set<Long> desiredChunks = new HashSet<>((chunkRadius * 2 + 1) * (chunkRadius * 2 + 1));

        for (int chunkZ = centerChunkZ - chunkRadius; chunkZ <= centerChunkZ + chunkRadius; chunkZ++) {
            for (int chunkX = centerChunkX - chunkRadius; chunkX <= centerChunkX + chunkRadius; chunkX++) {
                // Unloaded chunks are left out of desiredChunks, so their cache entries are
                // evicted below and start fresh if they load again.
                if (!level.hasChunk(chunkX, chunkZ)) {
                    continue;
                }
                long chunkKey = ChunkPos.pack(chunkX, chunkZ);
                desiredChunks.add(chunkKey);
                CHUNK_CACHE.computeIfAbsent(chunkKey, ignored -> new ChunkLightCache());
            }
        }

        // Eviction counts as a change because removed sources must leave the active selection.
        boolean changed = CHUNK_CACHE.keySet().removeIf(chunkKey -> !desiredChunks.contains(chunkKey));
        if (desiredChunks.isEmpty()) {
            return changed;
        }

        ColoredLightResolver resolver = ColoredLightResolver.fromConfig();
        int scanBudget = RimLightConfig.COLORED_LIGHT_CHUNK_SCAN_BUDGET.get();
        List<ScanCandidate> candidates = new ArrayList<>(desiredChunks.size());

        for (long chunkKey : desiredChunks) {
            ChunkLightCache cache = CHUNK_CACHE.get(chunkKey);
            int dx = ChunkPos.getX(chunkKey) - centerChunkX;
            int dz = ChunkPos.getZ(chunkKey) - centerChunkZ;
            int chunkDistanceSquared = dx * dx + dz * dz;
            // An unscanned chunk gets the maximum age, which also avoids subtracting
            // Long.MIN_VALUE from the game time and overflowing.
            long age = cache.lastScanTick == Long.MIN_VALUE
                    ? Long.MAX_VALUE
                    : gameTime - cache.lastScanTick;
            boolean currentChunk = chunkKey == ChunkPos.pack(centerChunkX, centerChunkZ);
            // The camera's chunk refreshes after 6 ticks, all others after 100; never-scanned
            // chunks are always due.
            boolean due = cache.lastScanTick == Long.MIN_VALUE
                    || (currentChunk && age >= NEARBY_REFRESH_TICKS)
                    || age >= BACKGROUND_REFRESH_TICKS;
            if (due) {
                candidates.add(new ScanCandidate(chunkKey, cache.lastScanTick, chunkDistanceSquared, currentChunk));
            }
        }

        // Current chunk first, then never-scanned chunks, then nearest and oldest.
        candidates.sort(Comparator
                .comparing(ScanCandidate::currentChunk).reversed()
                .thenComparing(candidate -> candidate.lastScanTick() != Long.MIN_VALUE)
                .thenComparingInt(ScanCandidate::chunkDistanceSquared)
                .thenComparingLong(ScanCandidate::lastScanTick));

        // At most scanBudget chunks are rescanned per pass; the rest stay due and keep their older
        // sources until a later pass reaches them.
        int scans = Math.min(scanBudget, candidates.size());
        if (changedCenterChunk && scans == 0) {
            return changed;
        }

        for (int index = 0; index < scans; index++) {
            ScanCandidate candidate = candidates.get(index);
            int chunkX = ChunkPos.getX(candidate.key());
            int chunkZ = ChunkPos.getZ(candidate.key());
            if (level.hasChunk(chunkX, chunkZ)) {
                scanChunk(
                        level,
                        level.getChunk(chunkX, chunkZ),
                        resolver,
                        CHUNK_CACHE.get(candidate.key()),
                        gameTime,
                        cameraPosition);
                // Any scan marks the cache changed even if the chunk yields the same sources,
                // which forces a rebuild.
                changed = true;
            }
        }

        return changed;
    }

    private static void scanChunk(
            ClientLevel level,
            LevelChunk chunk,
            ColoredLightResolver resolver,
            ChunkLightCache cache,
            long gameTime,
            Vec3 cameraPosition) {
        // Cluster cells are cubes of this many blocks; it must not be zero, since floorDiv throws
        // on a zero divisor.
        int clusterSize = RimLightConfig.COLORED_LIGHT_CLUSTER_SIZE.get();
        Map<Long, ClusterCandidate> clusters = new HashMap<>();

        chunk.findBlocks(resolver::shouldConsider, (pos, state) -> {
            ColoredLight light = resolver.resolve(state, level, pos);
            // Lights that resolve to null or have no positive intensity are not stored.
            if (light == null || light.intensity() <= 0.0f) {
                return;
            }

            // floorDiv keeps cells aligned across zero: with size 4, x = -1 falls in cell -1 and x
            // = 3 in cell 0.
            int clusterX = Math.floorDiv(pos.getX(), clusterSize);
            int clusterY = Math.floorDiv(pos.getY(), clusterSize);
            int clusterZ = Math.floorDiv(pos.getZ(), clusterSize);
            long clusterKey = BlockPos.asLong(clusterX, clusterY, clusterZ);
            ColoredLightSource source = new ColoredLightSource(
                    pos.immutable(),
                    light.rgb(),
                    light.radius(),
                    light.intensity(),
                    1.0f);
            double distanceSquared = pos.distToCenterSqr(cameraPosition.x, cameraPosition.y, cameraPosition.z);
            // Strength used only to choose within a cell: radius 8 at intensity 0.5 gives 4 and
            // beats radius 6 at intensity 0.6, which gives 3.6.
            float power = light.radius() * light.intensity();
            ClusterCandidate existing = clusters.get(clusterKey);

            // Keep the strongest light per cluster; ties go to the lowest position.
            if (existing == null
                    || power > existing.power()
                    || (power == existing.power()
                            && source.pos().asLong() < existing.source().pos().asLong())) {
                clusters.put(clusterKey, new ClusterCandidate(source, power, distanceSquared));
            }
        });

        // Replaces the chunk's previous list whole, so lights removed since the last scan
        // disappear.
        cache.sources = clusters.values().stream()
                .map(ClusterCandidate::source)
                .toList();
        cache.lastScanTick = gameTime;
    }

    private static void rebuildActiveLights(Vec3 cameraPosition) {
        int radius = RimLightConfig.COLORED_LIGHT_SCAN_RADIUS.get();
        double radiusSquared = (double) radius * radius;
        // The tighter of the configured light count and the GPU cap bounds the selection.
        int maximumLights = Math.min(
                RimLightConfig.COLORED_LIGHT_MAX_LIGHTS.get(),
                RimLightConfig.COLORED_LIGHT_GPU_CAP.get());
        // Positions of the current selection, used to bias toward lights already shown.
        Set<Long> previouslyActive = activeLights.stream()
                .map(light -> light.pos().asLong())
                .collect(Collectors.toSet());
        int eligibleLights = 0;
        // Max-heap on biased distance: the head is the worst kept candidate, so each new light
        // needs one comparison to decide whether it displaces it.
        PriorityQueue<DistanceCandidate> nearest = new PriorityQueue<>(
                Comparator.comparingDouble(DistanceCandidate::selectionDistanceSquared).reversed());

        for (ChunkLightCache cache : CHUNK_CACHE.values()) {
            for (ColoredLightSource source : cache.sources) {
                double distanceSquared = source.pos().distToCenterSqr(
                        cameraPosition.x,
                        cameraPosition.y,
                        cameraPosition.z);
                // Uses a spherical radius, so sources from the corners of the scanned chunk square
                // can be cached yet never selected.
                if (distanceSquared > radiusSquared) {
                    continue;
                }

                eligibleLights++;
                // Favor lights already shown so the selection does not flicker.
                double stabilityBias = previouslyActive.contains(source.pos().asLong()) ? 0.82 : 1.0;
                // With the 0.82 factor, an active light at squared distance 100 ranks as 82 and
                // stays ahead of a new light at 90.
                DistanceCandidate candidate = new DistanceCandidate(
                        source,
                        distanceSquared,
                        distanceSquared * stabilityBias);
                if (nearest.size() < maximumLights) {
                    nearest.add(candidate);
                } else if (candidate.selectionDistanceSquared() < nearest.peek().selectionDistanceSquared()) {
                    nearest.poll();
                    nearest.add(candidate);
                }
            }
        }

        List<DistanceCandidate> sorted = new ArrayList<>(nearest);
        // Output is ordered by true distance, not biased distance, so the fade lands on the
        // farthest lights.
        sorted.sort(Comparator.comparingDouble(DistanceCandidate::distanceSquared));
        List<ColoredLightSource> selected = new ArrayList<>(sorted.size());
        // Fade out the farthest selected lights when some eligible lights were dropped.
        int fadeSlots = eligibleLights > maximumLights
                ? Math.min(4, Math.max(1, maximumLights / 4))
                : 0;
        // Example: 16 kept lights with more eligible gives 4 fade slots starting at index 12, with
        // fades 4/5, 3/5, 2/5 and 1/5 down to the last.
        int fadeStart = sorted.size() - fadeSlots;
        for (int index = 0; index < sorted.size(); index++) {
            float fade = index >= fadeStart && fadeSlots > 0
                    ? (float) (sorted.size() - index) / (fadeSlots + 1)
                    : 1.0f;
            selected.add(sorted.get(index).source().withSelectionFade(fade));
        }
        // Stored as an unmodifiable copy, since updateAndGet hands this list straight to callers.
        activeLights = List.copyOf(selected);
    }

    /**
     * Per-chunk result of the last scan; Long.MIN_VALUE in lastScanTick marks a chunk never
     * scanned, which maintainCache sorts ahead of scanned ones.
     */
    private static final class ChunkLightCache {
        private long lastScanTick = Long.MIN_VALUE;
        private List<ColoredLightSource> sources = List.of();
    }

    /**
     * Sort key for one due chunk in maintainCache.
     */
    private record ScanCandidate(
            long key,
            long lastScanTick,
            int chunkDistanceSquared,
            boolean currentChunk) {}

    /**
     * Best light found so far in one cluster cell during scanChunk.
     */
    private record ClusterCandidate(ColoredLightSource source, float power, double distanceSquared) {}

    /**
     * Keeps the true distance for final ordering and the biased one for selection.
     */
    private record DistanceCandidate(ColoredLightSource source, double distanceSquared, double selectionDistanceSquared) {}
}
