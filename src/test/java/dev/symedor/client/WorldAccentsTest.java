/*
 * Drives the cartoon world accents through real ticks and frames and checks the geometry they
 * leave behind. One client is launched for the whole class, and the blue lamp is registered with
 * the light API before any test. Each test builds a level, joins it through join, runs ticks, and
 * draws with accentFrame, which keeps only the vertices of the accent render type. world turns
 * those vertices back into world positions using the camera of the last frame, and outlinedBlocks
 * does the same for ore outlines. Most tests first switch pixel particles off so the accent under
 * test is alone, and they end by turning their accent off and expecting nothing drawn. restore
 * undoes every such switch after each test.
 */
package dev.symedor.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.vertex.BufferBuilder;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import dev.symedor.api.ColoredLightRegistry;

import net.fabricmc.loader.impl.FabricClientLauncher;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.feature.FeatureRenderDispatcher;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Job 10: the cartoon world accents, driven through ticks and frames: projectile trails, light
 * sparks, biome particles, ore outlines and night glows.
 */
class WorldAccentsTest {
    /**
     * Render type name that accentFrame filters on to separate accents from other custom geometry.
     */
    static final String ACCENTS = "symedor_cartoon_accents";
    /**
     * Day-time values passed to setDayTime; flowersGlowOnlyAtNight switches from one to the other.
     */
    static final long NOON = 6_000L;
    static final long MIDNIGHT = 18_000L;

    /** A lamp whose coloured light comes from the mod's light API. */
    private static final Block BLUE_LAMP = new Block(Block.Properties.of("symedor_test:blue_lamp").lightLevel(12));

    private static Minecraft mc;

    @BeforeAll
    static void start() {
        mc = FabricClientLauncher.launch();
        // lightSparksRiseAroundALightInItsColour expects its sparks in exactly the colour
        // registered here.
        ColoredLightRegistry.register(BLUE_LAMP, 0x3377FF, 8.0F, 1.0F);
    }

    @AfterEach
    void restore() {
        mc.disconnect();
        // Tests switch these values off or on; resetting them keeps one test's switch out of the
        // next.
        List.of(CartoonEffectsConfig.PROJECTILE_TRAILS, CartoonEffectsConfig.LIGHT_SPARKS,
                CartoonEffectsConfig.NIGHT_PLANT_GLOW, CartoonEffectsConfig.ORE_SPECTATOR_XRAY,
                AtmosphereConfig.PIXEL_PARTICLES_ENABLED).forEach(ConfigValue::reset);
        GameRenderer.clearRecords();
    }

    /** A new world at the given time with the player at (0.5, 64, 0.5) facing +Z. */
    static LocalPlayer join(Minecraft mc, ClientLevel level, long dayTime) {
        // The player stands in chunk (0, 0), and every block the tests place has x and z from 0 to
        // 15, so this one chunk holds them all.
        level.loadChunk(0, 0);
        level.setDayTime(dayTime);
        LocalPlayer player = new LocalPlayer(level);
        player.setPos(0.5D, 64.0D, 0.5D);
        mc.joinWorld(level, player);
        // Clears what joining recorded, so the first frame a test draws starts empty.
        GameRenderer.clearRecords();
        return player;
    }

    static void ticks(Minecraft mc, int count) {
        for (int i = 0; i < count; i++) {
            mc.tick();
        }
    }

    /** Draws one frame and returns the accent vertices it wrote. */
    static List<BufferBuilder.Vertex> accentFrame(Minecraft mc) {
        GameRenderer.clearRecords();
        mc.frame(1.0F);
        // Vertices from every accent geometry are joined in recording order, so the first vertex
        // belongs to the first geometry drawn.
        return FeatureRenderDispatcher.CUSTOM_GEOMETRY.stream()
                .filter(geometry -> geometry.renderType().name().equals(ACCENTS))
                .flatMap(geometry -> geometry.vertices().stream())
                .toList();
    }

    static Vec3 camera() {
        // The camera of the most recent frame, so world and outlinedBlocks give correct results
        // only after a frame.
        return GameRenderer.LEVEL_STATES.getLast().cameraRenderState.pos;
    }

    /** Vertices are written camera-relative. */
    static Vec3 world(BufferBuilder.Vertex vertex) {
        return camera().add(vertex.x(), vertex.y(), vertex.z());
    }

    static int rgb(BufferBuilder.Vertex vertex) {
        // The mask drops the alpha byte, so colours compare as 0xRRGGBB.
        return vertex.argb() & 0xFFFFFF;
    }

    /** The block positions an ore outline covers, from its shape and the anchor it was moved to. */
    static Set<BlockPos> outlinedBlocks(FeatureRenderDispatcher.ShapeOutline outline) {
        Vec3 anchor = camera().add(outline.offset().x, outline.offset().y, outline.offset().z);
        // Adding 0.5 before taking the containing block rounds the anchor to the nearest block
        // corner. An anchor of (2.999, 62, 2) becomes (3.499, 62.5, 2.5), which lies in block (3,
        // 62, 2).
        BlockPos origin = BlockPos.containing(anchor.add(0.5D, 0.5D, 0.5D));
        Set<BlockPos> blocks = new HashSet<>();
        for (AABB box : outline.shape().toAabbs()) {
            // Box bounds are rounded to whole blocks, and each unit cell becomes an offset from
            // the origin. A box from x 0 to 2 yields offsets 0 and 1, which are the two ores in
            // the ore test.
            for (int x = (int) Math.round(box.minX); x < Math.round(box.maxX); x++) {
                for (int y = (int) Math.round(box.minY); y < Math.round(box.maxY); y++) {
                    for (int z = (int) Math.round(box.minZ); z < Math.round(box.maxZ); z++) {
                        // Set.add returns false for a block already covered, so two boxes sharing
                        // a cell fail the test.
                        assertTrue(blocks.add(origin.offset(x, y, z)), "boxes overlap in " + outline);
                    }
                }
            }
        }
        return blocks;
    }

    @Test
    void projectileTrailFollowsAMovingArrow() {
        ClientLevel level = new ClientLevel(DimensionType.OVERWORLD);
        join(mc, level, NOON);
        // Pixel particles would add accent vertices of their own, so they are switched off to
        // leave the trail alone.
        AtmosphereConfig.PIXEL_PARTICLES_ENABLED.set(false);
        Projectile arrow = new Projectile(EntityType.ARROW, level);
        arrow.setPos(-3.0D, 66.0D, 6.0D);
        // The arrow starts at x = -3 and moves 0.5 along x per tick, so twelve ticks give points
        // 0.5 apart.
        arrow.setDeltaMovement(new Vec3(0.5D, 0.0D, 0.0D));
        level.addEntity(arrow);
        ticks(mc, 12);

        List<BufferBuilder.Vertex> trail = accentFrame(mc);
        // Eight points kept of twelve: seven camera-facing segments of two triangles each.
        assertEquals(42, trail.size(), FeatureRenderDispatcher.CUSTOM_GEOMETRY.toString());
        double minX = Double.MAX_VALUE;
        double maxX = -Double.MAX_VALUE;
        for (BufferBuilder.Vertex vertex : trail) {
            Vec3 point = world(vertex);
            minX = Math.min(minX, point.x);
            maxX = Math.max(maxX, point.x);
            // The ribbon runs along the arrow's path at 45% of its height.
            assertEquals(66.225D, point.y, 0.08D);
            // 66.225 is 66 plus 45% of a height of 0.5. The 0.08 tolerance allows for the ribbon's
            // width around the path.
            assertEquals(6.0D, point.z, 0.08D);
            assertEquals(rgb(trail.getFirst()), rgb(vertex));
        }
        assertEquals(arrow.getX(), maxX, 0.01D);
        // Seven steps of 0.5 between eight kept points span 3.5 blocks.
        assertEquals(3.5D, maxX - minX, 0.01D);
        // Older segments fade: the oldest corner is fainter than the newest.
        assertTrue(trail.getFirst().alpha() < trail.getLast().alpha());

        CartoonEffectsConfig.PROJECTILE_TRAILS.set(false);
        // A tick runs between the switch and the frame before the trail is expected to be gone.
        mc.tick();
        assertTrue(accentFrame(mc).isEmpty());
    }

    @Test
    void lightSparksRiseAroundALightInItsColour() {
        ClientLevel level = new ClientLevel(DimensionType.OVERWORLD);
        level.setBlock(new BlockPos(2, 64, 3), BLUE_LAMP.defaultBlockState());
        join(mc, level, NOON);
        AtmosphereConfig.PIXEL_PARTICLES_ENABLED.set(false);
        // Thirty ticks give sparks time to spawn and rise before the frame.
        ticks(mc, 30);

        List<BufferBuilder.Vertex> sparks = accentFrame(mc);
        assertFalse(sparks.isEmpty());
        // Each spark is two triangles, or six vertices.
        assertEquals(0, sparks.size() % 6);
        Vec3 lamp = new Vec3(2.5D, 64.5D, 3.5D);
        for (BufferBuilder.Vertex vertex : sparks) {
            Vec3 point = world(vertex);
            // Every vertex stays within 2.2 blocks of the lamp centre and no lower than 0.8 below
            // it.
            assertTrue(point.distanceTo(lamp) < 2.2D, point.toString());
            assertTrue(point.y > lamp.y - 0.8D, point.toString());
            assertEquals(0x3377FF, rgb(vertex));
        }

        CartoonEffectsConfig.LIGHT_SPARKS.set(false);
        // No tick runs here, so the switch takes effect at draw time.
        assertTrue(accentFrame(mc).isEmpty());
    }

    @Test
    void frozenBiomeSnowsPixelFlakes() {
        ClientLevel level = new ClientLevel(DimensionType.OVERWORLD);
        level.setDefaultBiome(Holder.direct(Biome.builder().temperature(-0.5F).build()));
        join(mc, level, NOON);
        // Pixel particles are left on here, since flakes are themselves pixel particles.
        ticks(mc, 40);

        List<BufferBuilder.Vertex> flakes = accentFrame(mc);
        assertFalse(flakes.isEmpty());
        // Every flake is a plus of five pixels in snow white, spawned 2.5 to 15.5 blocks out.
        assertEquals(0, flakes.size() % 30);
        for (BufferBuilder.Vertex vertex : flakes) {
            assertEquals(0xE7F7FF, rgb(vertex));
            Vec3 point = world(vertex);
            // The 17-block limit leaves room beyond the 15.5-block spawn distance for flake size
            // and drift.
            assertTrue(Math.hypot(point.x - 0.5D, point.z - 0.5D) < 17.0D, point.toString());
        }

        AtmosphereConfig.PIXEL_PARTICLES_ENABLED.set(false);
        mc.tick();
        assertTrue(accentFrame(mc).isEmpty());
    }

    @Test
    void oreOutlinesHideBehindBlocksUnlessASpectatorIsInside() {
        ClientLevel level = new ClientLevel(DimensionType.OVERWORLD);
        BlockPos first = new BlockPos(3, 62, 2);
        BlockPos second = first.offset(1, 0, 0);
        level.setBlock(first, Blocks.COAL_ORE.defaultBlockState());
        level.setBlock(second, Blocks.COAL_ORE.defaultBlockState());
        LocalPlayer player = join(mc, level, NOON);
        AtmosphereConfig.PIXEL_PARTICLES_ENABLED.set(false);
        ticks(mc, 21);

        accentFrame(mc);
        // Two adjacent ores produce a single outline, not one outline for each block.
        assertEquals(1, FeatureRenderDispatcher.SHAPE_OUTLINES.size(), FeatureRenderDispatcher.SHAPE_OUTLINES.toString());
        FeatureRenderDispatcher.ShapeOutline outline = FeatureRenderDispatcher.SHAPE_OUTLINES.getFirst();
        assertEquals(Set.of(first, second), outlinedBlocks(outline));
        assertEquals("lines_translucent", outline.renderType().name());
        assertFalse(outline.seeThrough());
        assertEquals(4.0F, outline.lineWidth());

        // A spectator with the camera inside stone sees the ores through blocks, wider and brighter.
        player.setSpectator(true);
        // Stone fills the block around the eyes, so the camera sits inside a block.
        level.setBlock(BlockPos.containing(player.getEyePosition()), Blocks.STONE.defaultBlockState());
        accentFrame(mc);
        FeatureRenderDispatcher.ShapeOutline vision = FeatureRenderDispatcher.SHAPE_OUTLINES.getFirst();
        assertTrue(vision.seeThrough());
        assertEquals(5.0F, vision.lineWidth());
        // Shifts 0, 8 and 16 cover the blue, green and red bytes; none may be darker than in the
        // normal outline.
        for (int shift = 0; shift <= 16; shift += 8) {
            assertTrue((vision.color() >> shift & 0xFF) >= (outline.color() >> shift & 0xFF));
        }
        assertTrue((vision.color() & 0xFFFFFF) != (outline.color() & 0xFFFFFF));

        CartoonEffectsConfig.ORE_SPECTATOR_XRAY.set(false);
        accentFrame(mc);
        // With x-ray off, the outline is still drawn but no longer shows through blocks.
        assertFalse(FeatureRenderDispatcher.SHAPE_OUTLINES.getFirst().seeThrough());
    }

    @Test
    void flowersGlowOnlyAtNight() {
        ClientLevel level = new ClientLevel(DimensionType.OVERWORLD);
        level.setBlock(new BlockPos(3, 64, 4), Blocks.DANDELION.defaultBlockState());
        join(mc, level, MIDNIGHT);
        AtmosphereConfig.PIXEL_PARTICLES_ENABLED.set(false);
        ticks(mc, 21);

        List<BufferBuilder.Vertex> glow = accentFrame(mc);
        // One diamond of two triangles, centred on the flower.
        assertEquals(6, glow.size());
        Vec3 sum = Vec3.ZERO;
        for (BufferBuilder.Vertex vertex : glow) {
            sum = sum.add(world(vertex));
        }
        Vec3 center = sum.scale(1.0D / glow.size());
        assertTrue(center.distanceTo(new Vec3(3.5D, 64.5D, 4.5D)) < 0.01D, center.toString());
        assertTrue(glow.stream().anyMatch(vertex -> vertex.alpha() > 0.0F));

        CartoonEffectsConfig.NIGHT_PLANT_GLOW.set(false);
        assertTrue(accentFrame(mc).isEmpty());
        // reset switches the glow back on, so the empty frame after noon shows that daytime alone
        // removes it, with no tick in between.
        CartoonEffectsConfig.NIGHT_PLANT_GLOW.reset();
        level.setDayTime(NOON);
        assertTrue(accentFrame(mc).isEmpty());
    }
}
