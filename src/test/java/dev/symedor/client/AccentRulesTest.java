package dev.symedor.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashSet;
import java.util.Set;
import java.util.stream.Collectors;

import net.fabricmc.loader.impl.FabricClientLauncher;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.feature.FeatureRenderDispatcher;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.dimension.DimensionType;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Rules under jobs 10 and 11: ore clustering and the outline visibility cache. */
class AccentRulesTest {
    private static final BlockState ORE = Blocks.COAL_ORE.defaultBlockState();
    private static final BlockState STONE = Blocks.STONE.defaultBlockState();
    private static final BlockState AIR = Blocks.AIR.defaultBlockState();

    private final Minecraft mc = FabricClientLauncher.launch();

    @AfterEach
    void restore() {
        mc.disconnect();
        CartoonEffectsConfig.ORE_OUTLINE_MAX_COUNT.reset();
        CartoonEffectsConfig.ORE_OUTLINES.reset();
        AtmosphereConfig.PIXEL_PARTICLES_ENABLED.reset();
        GameRenderer.clearRecords();
    }

    /** After a full scan cycle, the set of blocks each drawn ore outline covers. */
    private Set<Set<BlockPos>> oreOutlines() {
        WorldAccentsTest.ticks(mc, 21);
        WorldAccentsTest.accentFrame(mc);
        return FeatureRenderDispatcher.SHAPE_OUTLINES.stream()
                .map(WorldAccentsTest::outlinedBlocks)
                .collect(Collectors.toSet());
    }

    @Test
    void oresClusterByFaceWithinDistanceAndCount() {
        ClientLevel level = new ClientLevel(DimensionType.OVERWORLD);
        Set<BlockPos> pair = Set.of(new BlockPos(3, 62, 2), new BlockPos(3, 63, 2));
        // Touches the pair only at a corner.
        BlockPos diagonal = new BlockPos(4, 64, 3);
        // A column from 11 to 14.6 blocks away: drawn whole because one block is in range.
        Set<BlockPos> column = new HashSet<>();
        for (int y = 54; y <= 60; y++) {
            column.add(new BlockPos(10, y, 0));
        }
        // Scanned (horizontal 13 of 14) but 17 blocks from the camera.
        BlockPos far = new BlockPos(13, 54, 0);
        pair.forEach(pos -> level.setBlock(pos, ORE));
        column.forEach(pos -> level.setBlock(pos, ORE));
        level.setBlock(diagonal, ORE);
        level.setBlock(far, ORE);
        WorldAccentsTest.join(mc, level, WorldAccentsTest.NOON);
        AtmosphereConfig.PIXEL_PARTICLES_ENABLED.set(false);

        assertEquals(Set.of(pair, Set.of(diagonal), column), oreOutlines());

        // A mined ore leaves its cluster on the next scan of its layer.
        level.setBlock(new BlockPos(10, 60, 0), AIR);
        level.setBlock(diagonal, AIR);
        column.remove(new BlockPos(10, 60, 0));
        assertEquals(Set.of(pair, column), oreOutlines());

        // An ore whose chunk unloads loses its outline once the scan passes its layer; the ore in
        // the loaded chunk keeps its own.
        ClientLevel edge = new ClientLevel(DimensionType.OVERWORLD);
        Set<BlockPos> unloading = Set.of(new BlockPos(-2, 63, 2), new BlockPos(-2, 64, 2));
        BlockPos loaded = new BlockPos(2, 64, 2);
        unloading.forEach(pos -> edge.setBlock(pos, ORE));
        edge.setBlock(loaded, ORE);
        WorldAccentsTest.join(mc, edge, WorldAccentsTest.NOON);
        assertEquals(Set.of(unloading, Set.of(loaded)), oreOutlines());
        edge.drop(new ChunkPos(-1, 0));
        assertEquals(Set.of(Set.of(loaded)), oreOutlines());

        // The count limit: of 40 touching ores only the first 32 scanned are kept.
        ClientLevel vein = new ClientLevel(DimensionType.OVERWORLD);
        for (int x = -10; x < 10; x++) {
            vein.setBlock(new BlockPos(x, 62, 2), ORE);
            vein.setBlock(new BlockPos(x, 62, 3), ORE);
        }
        WorldAccentsTest.join(mc, vein, WorldAccentsTest.NOON);
        CartoonEffectsConfig.ORE_OUTLINE_MAX_COUNT.set(32);
        Set<Set<BlockPos>> veinOutlines = oreOutlines();
        assertEquals(1, veinOutlines.size());
        assertEquals(32, veinOutlines.iterator().next().size());

        // Mining down: the 32 ores left more than 10 blocks above are forgotten, so the limit
        // leaves room for the ore found below.
        ClientLevel shaft = new ClientLevel(DimensionType.OVERWORLD);
        for (int x = -8; x < 8; x++) {
            shaft.setBlock(new BlockPos(x, 62, 2), ORE);
            shaft.setBlock(new BlockPos(x, 62, 3), ORE);
        }
        BlockPos below = new BlockPos(2, 30, 2);
        shaft.setBlock(below, ORE);
        LocalPlayer miner = WorldAccentsTest.join(mc, shaft, WorldAccentsTest.NOON);
        assertEquals(32, oreOutlines().iterator().next().size());
        miner.setPos(0.5D, 32.0D, 0.5D);
        assertEquals(Set.of(Set.of(below)), oreOutlines());

        CartoonEffectsConfig.ORE_OUTLINES.set(false);
        assertTrue(oreOutlines().isEmpty());
    }

    @Test
    void outlineVisibilityIsCachedBrieflyAndUntilSomethingMoves() {
        ClientLevel level = new ClientLevel(DimensionType.OVERWORLD);
        LocalPlayer player = WorldAccentsTest.join(mc, level, WorldAccentsTest.NOON);
        LivingEntity zombie = OutlineTest.hurtZombie(level, 0.5D, 5.5D);
        zombie.hurtTime = 20;
        BlockPos wallLow = new BlockPos(0, 64, 3);
        BlockPos wallHigh = new BlockPos(0, 65, 3);

        // Partly hidden is not fully visible.
        level.setBlock(wallLow, STONE);
        assertFalse(OutlineTest.outlined(mc).containsKey(zombie));
        level.setBlock(wallLow, AIR);
        WorldAccentsTest.ticks(mc, 3);
        assertTrue(OutlineTest.outlined(mc).containsKey(zombie));

        // A result lives for two ticks while neither camera nor entity moves...
        level.setBlock(wallLow, STONE);
        level.setBlock(wallHigh, STONE);
        WorldAccentsTest.ticks(mc, 2);
        assertTrue(OutlineTest.outlined(mc).containsKey(zombie));
        WorldAccentsTest.ticks(mc, 1);
        assertFalse(OutlineTest.outlined(mc).containsKey(zombie));

        // ...and is recomputed at once when the entity moves,
        level.setBlock(wallLow, AIR);
        level.setBlock(wallHigh, AIR);
        assertFalse(OutlineTest.outlined(mc).containsKey(zombie));
        zombie.setPos(0.5D, 64.0D, 5.6D);
        assertTrue(OutlineTest.outlined(mc).containsKey(zombie));

        // or when the camera moves.
        level.setBlock(wallLow, STONE);
        level.setBlock(wallHigh, STONE);
        assertTrue(OutlineTest.outlined(mc).containsKey(zombie));
        player.setPos(0.6D, 64.0D, 0.5D);
        assertFalse(OutlineTest.outlined(mc).containsKey(zombie));

        // The camera's own entity is always visible to itself, even with its feet in stone.
        player.hurtTime = 10;
        level.setBlock(player.blockPosition(), STONE);
        assertTrue(mc.shouldEntityAppearGlowing(player));

        // Without a level nothing is visible, so nothing is forced to glow.
        mc.disconnect();
        assertFalse(mc.shouldEntityAppearGlowing(zombie));
    }
}
