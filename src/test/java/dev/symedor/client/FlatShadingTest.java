/*
 * Places a stone block, a grass block and a dandelion near a player joined at noon, then renders
 * frames at partial tick 1.0. It counts the chunk quads in the level render state and how many of
 * them carry shade, switching BLOCK_SHADING_ENABLED between frames. frame() clears the records
 * before each frame, so getLast() returns that frame's state and no earlier one.
 */
package dev.symedor.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.fabricmc.loader.impl.FabricClientLauncher;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.state.level.LevelRenderState;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.dimension.DimensionType;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Job 12: terrain quads read through the material mixin lose their shade only while block shading is off. */
class FlatShadingTest {
    private final Minecraft mc = FabricClientLauncher.launch();

    /**
     * Resets the option because it is a static config value that every other test reads.
     */
    @AfterEach
    void restore() {
        mc.disconnect();
        RimLightConfig.BLOCK_SHADING_ENABLED.reset();
        GameRenderer.clearRecords();
    }

    private LevelRenderState frame() {
        GameRenderer.clearRecords();
        mc.frame(1.0F);
        return GameRenderer.LEVEL_STATES.getLast();
    }

    @Test
    void quadsLoseTheirShadeOnlyWhileBlockShadingIsOff() {
        ClientLevel level = new ClientLevel(DimensionType.OVERWORLD);
        level.setBlock(new BlockPos(2, 64, 3), Blocks.STONE.defaultBlockState());
        level.setBlock(new BlockPos(0, 63, 0), Blocks.GRASS_BLOCK.defaultBlockState());
        level.setBlock(new BlockPos(-1, 64, 2), Blocks.DANDELION.defaultBlockState());
        WorldAccentsTest.join(mc, level, WorldAccentsTest.NOON);

        // Off by default: every quad is drawn flat.
        RimLightConfig.BLOCK_SHADING_ENABLED.reset();
        LevelRenderState flat = frame();
        // The three blocks give 14 quads, and the same 14 shaded below shows that every quad
        // follows the option.
        assertEquals(14, flat.chunkQuads.size());
        assertEquals(0, flat.shadedQuadCount());

        RimLightConfig.BLOCK_SHADING_ENABLED.set(true);
        LevelRenderState shaded = frame();
        assertEquals(14, shaded.shadedQuadCount());

        // Setting false explicitly, and not only leaving the default, must also strip the shade
        // from every quad.
        RimLightConfig.BLOCK_SHADING_ENABLED.set(false);
        assertTrue(frame().chunkQuads.stream().noneMatch(LevelRenderState.ChunkQuad::shade));
    }
}
