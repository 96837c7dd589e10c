/*
 * Runs one joined client through all four combinations of Iris loaded and shader pack in use, and
 * compares what each frame drew. run sets both flags, ticks, clears the GameRenderer records and
 * draws a frame. It then gathers the pass pipeline locations, the custom geometry render type
 * names, and markers for vanilla clouds, the unchanged sky colour and a current atmosphere
 * profile. assertActive expects the mod's full set, and leave resets both flags and disconnects
 * after each test.
 */
package dev.symedor.client;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.mojang.blaze3d.systems.CommandEncoder;
import com.mojang.blaze3d.systems.RenderPass;

import java.util.Set;
import java.util.TreeSet;

import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.impl.FabricClientLauncher;
import net.irisshaders.iris.api.v0.IrisApi;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.CloudRenderer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.feature.FeatureRenderDispatcher;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.dimension.DimensionType;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Job 14: with Iris loaded and a shader pack in use, every effect steps aside; either alone changes nothing. */
class ShaderPackTest {
    /**
     * JUnit makes a new instance for each test method by default, so this launch runs for every
     * test.
     */
    private final Minecraft mc = FabricClientLauncher.launch();

    @AfterEach
    void leave() {
        // Both flags go back to false, so no later test starts with Iris reported as drawing a
        // pack.
        FabricLoader.getInstance().setModLoaded("iris", false);
        IrisApi.getInstance().setShaderPackInUse(false);
        mc.disconnect();
    }

    @Test
    void effectsStepAsideOnlyWhileIrisDrawsAPack() {
        ClientLevel level = AtmosphereTest.level(DimensionType.OVERWORLD, AtmosphereTest.OCEAN);
        level.setBlock(new BlockPos(10, 64, 10), Blocks.GLOWSTONE.defaultBlockState());
        LocalPlayer player = new LocalPlayer(level);
        player.setPos(8, 64, 8);
        mc.joinWorld(level, player);

        // The four runs share one world in turn. Only the last, with both flags true, expects the
        // mod to step fully aside, leaving just the two vanilla markers and no profile.
        assertActive(run(false, false));
        assertActive(run(false, true));
        assertActive(run(true, false));
        assertEquals(Set.of("vanilla clouds", "vanilla sky"), run(true, true));
    }

    /** Every pass, the profile and the cloud layer; world accents come and go at random, so they may be there. */
    private static void assertActive(Set<String> ran) {
        // Removing an absent name changes nothing, so the check holds whether or not accents
        // spawned this frame.
        ran.remove("symedor_cartoon_accents");
        assertEquals(Set.of("atmosphere profile", "symedor_atmosphere_depth", "symedor:pipeline/colored_light",
                "symedor:pipeline/rim_light", "symedor:pipeline/bloom_extract", "symedor:pipeline/bloom_blur",
                "symedor:pipeline/bloom_copy", "symedor:pipeline/bloom_composite", "symedor:pipeline/cartoon_post"), ran);
    }

    /** One tick and frame; what ran: the mod's passes, its geometry, vanilla clouds and an untouched sky. */
    private Set<String> run(boolean irisLoaded, boolean packInUse) {
        FabricLoader.getInstance().setModLoaded("iris", irisLoaded);
        IrisApi.getInstance().setShaderPackInUse(packInUse);
        mc.tick();
        GameRenderer.clearRecords();
        mc.frame(0.0F);
        // A sorted set keeps failure messages in a stable order; equality with Set.of ignores
        // order either way.
        Set<String> ran = new TreeSet<>();
        for (RenderPass pass : CommandEncoder.renderPasses()) {
            ran.add(pass.pipelineLocation());
        }
        for (FeatureRenderDispatcher.CustomGeometry geometry : FeatureRenderDispatcher.CUSTOM_GEOMETRY) {
            ran.add(geometry.renderType().name());
        }
        if (!CloudRenderer.RENDERS.isEmpty()) {
            ran.add("vanilla clouds");
        }
        // The colour is read from the last level state, the one this frame produced; any change
        // the mod makes to the sky colour drops the marker.
        if (GameRenderer.LEVEL_STATES.getLast().skyRenderState.skyColor == 0x7BA4FF) {
            ran.add("vanilla sky");
        }
        if (AtmosphereEngine.current() != null) {
            ran.add("atmosphere profile");
        }
        return ran;
    }
}
