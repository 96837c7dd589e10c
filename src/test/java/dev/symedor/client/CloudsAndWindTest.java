package dev.symedor.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.vertex.BufferBuilder;

import java.util.List;

import net.fabricmc.loader.impl.FabricClientLauncher;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.CloudRenderer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.feature.FeatureRenderDispatcher;
import net.minecraft.client.renderer.feature.FeatureRenderDispatcher.CustomGeometry;
import net.minecraft.client.renderer.state.level.LevelRenderState;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Job 5: custom cloud layers, wind streaks and air haze are submitted, and vanilla clouds run only when not replaced. */
class CloudsAndWindTest {
    private final Minecraft mc = FabricClientLauncher.launch();

    @AfterEach
    void leave() {
        AtmosphereConfig.CUSTOM_CLOUD_DISTANCE.reset();
        AtmosphereConfig.CUSTOM_CLOUDS_ENABLED.reset();
        AtmosphereConfig.CLOUDS_ENABLED.reset();
        AtmosphereConfig.AIR_HAZE_ENABLED.reset();
        AtmosphereConfig.WIND_ENABLED.reset();
        mc.disconnect();
    }

    @Test
    void layersAndStreaksAreSubmittedWhileVanillaCloudsStepAside() {
        // The shortest range keeps the cloud grid small.
        AtmosphereConfig.CUSTOM_CLOUD_DISTANCE.set(96.0);
        // Haze is looked at last; until then the motes geometry holds streaks alone.
        AtmosphereConfig.AIR_HAZE_ENABLED.set(false);
        ClientLevel level = AtmosphereTest.level(DimensionType.OVERWORLD, AtmosphereTest.HOT_DRY);
        level.setRainLevel(1.0F);
        level.setThunderLevel(1.0F);
        // Streaks spawn up to 56 blocks out and are dropped in unloaded chunks.
        for (int x = -4; x <= 4; x++) {
            for (int z = -4; z <= 4; z++) {
                level.loadChunk(x, z);
            }
        }
        LocalPlayer player = new LocalPlayer(level);
        player.setPos(8, 64, 8);
        mc.joinWorld(level, player);

        // Streaks spawn at random under open sky; wait for one past its first tick (alpha above 0).
        List<CustomGeometry> geometry = List.of();
        for (int tick = 0; tick < 400 && !hasVisibleStreak(geometry); tick++) {
            mc.tick();
            geometry = frame();
            assertEquals(List.of(), CloudRenderer.RENDERS);
        }
        assertTrue(hasVisibleStreak(geometry), geometry.toString());

        // Three layers at +2, +24 and +46 over the cloud height; puffs reach at most 12 blocks.
        LevelRenderState state = GameRenderer.LEVEL_STATES.getLast();
        int[] layers = new int[3];
        for (BufferBuilder.Vertex vertex : geometry.getFirst().vertices()) {
            double above = vertex.y() + state.cameraRenderState.pos.y - state.cloudHeight;
            int layer = (int) Math.floor((above + 4.0) / 22.0);
            assertTrue(layer >= 0 && layer < 3 && above - layer * 22.0 < 13.5, "vertex " + above + " above the clouds");
            layers[layer]++;
        }
        assertTrue(layers[0] > 0 && layers[1] > 0 && layers[2] > 0, layers[0] + " " + layers[1] + " " + layers[2]);
        // Streaks are diamonds of two triangles: clear head and tail, one alpha across the middle
        // (0 only for a streak spawned this tick).
        List<BufferBuilder.Vertex> streaks = geometry.get(1).vertices();
        assertEquals(0, streaks.size() % 6);
        for (int i = 0; i < streaks.size(); i += 6) {
            float middle = streaks.get(i + 1).alpha();
            assertEquals(List.of(0.0F, middle, middle, 0.0F, middle, middle),
                    streaks.subList(i, i + 6).stream().map(BufferBuilder.Vertex::alpha).toList(), "streak " + i / 6);
        }

        // Custom layer off, or clouds off: vanilla clouds run and no layer is submitted.
        AtmosphereConfig.CUSTOM_CLOUDS_ENABLED.set(false);
        assertVanillaCloudsOnly(frame());
        AtmosphereConfig.CUSTOM_CLOUDS_ENABLED.reset();
        AtmosphereConfig.CLOUDS_ENABLED.set(false);
        assertVanillaCloudsOnly(frame());

        // Air haze on (wind off, so only haze is drawn): ticks then a frame submit soft discs of
        // 10 triangles in the profile's haze colour, clear at the rim, at most 0.24 at the centre.
        AtmosphereConfig.AIR_HAZE_ENABLED.set(true);
        AtmosphereConfig.WIND_ENABLED.set(false);
        List<BufferBuilder.Vertex> haze = List.of();
        for (int tick = 0; tick < 400 && haze.stream().noneMatch(vertex -> vertex.alpha() > 0.0F); tick++) {
            mc.tick();
            haze = frame().stream().flatMap(entry -> entry.vertices().stream()).toList();
        }
        Vec3 color = AtmosphereEngine.current().hazeColor();
        assertTrue(!haze.isEmpty() && haze.size() % 30 == 0, haze.toString());
        for (int i = 0; i < haze.size(); i++) {
            BufferBuilder.Vertex vertex = haze.get(i);
            assertEquals(List.of((float) color.x, (float) color.y, (float) color.z),
                    List.of(vertex.red(), vertex.green(), vertex.blue()), "vertex " + i);
            boolean centre = i % 3 == 0;
            assertTrue(centre ? vertex.alpha() > 0.0F && vertex.alpha() <= 0.24F : vertex.alpha() == 0.0F, "vertex " + i);
        }
        // Haze off: none.
        AtmosphereConfig.AIR_HAZE_ENABLED.set(false);
        assertEquals(List.of(), frame().stream().flatMap(entry -> entry.vertices().stream()).toList());

        // A dimension without sky light gets no layer, so vanilla clouds are left to run.
        AtmosphereConfig.CLOUDS_ENABLED.reset();
        AtmosphereTest.joinAndTick(AtmosphereTest.level(DimensionType.NETHER, AtmosphereTest.NETHER_WASTES));
        assertVanillaCloudsOnly(frame());
    }

    private List<CustomGeometry> frame() {
        GameRenderer.clearRecords();
        mc.frame(0.0F);
        return FeatureRenderDispatcher.CUSTOM_GEOMETRY.stream()
                .filter(entry -> entry.renderType().name().equals("symedor_atmosphere_depth")).toList();
    }

    /** A frame with both clouds and streaks submits two geometries, the streaks second. */
    private static boolean hasVisibleStreak(List<CustomGeometry> geometry) {
        return geometry.size() == 2 && geometry.get(1).vertices().stream().anyMatch(vertex -> vertex.alpha() > 0.0F);
    }

    private static void assertVanillaCloudsOnly(List<CustomGeometry> geometry) {
        assertEquals(1, CloudRenderer.RENDERS.size());
        // Only streaks may remain: every vertex of a streak lies below the cloud layer.
        LevelRenderState state = GameRenderer.LEVEL_STATES.getLast();
        for (CustomGeometry entry : geometry) {
            for (BufferBuilder.Vertex vertex : entry.vertices()) {
                assertTrue(vertex.y() + state.cameraRenderState.pos.y < state.cloudHeight - 4.0, entry.toString());
            }
        }
    }
}
