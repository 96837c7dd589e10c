/*
 * Launches a client on a world with one stone block, draws a frame and checks the labelled render
 * passes that CommandEncoder recorded. There must be three rim passes, in order, for terrain,
 * entities and the first-person hand, each carrying its mode, far plane and mask depth texture. It
 * then fires AFTER_OPAQUE_TERRAIN and END_MAIN directly with a hand-built context to show that
 * END_MAIN draws only the passes whose captures were taken since the last END_MAIN, and that a
 * second END_MAIN without a fresh capture draws none.
 */
package dev.symedor.client;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.mojang.blaze3d.systems.CommandEncoder;
import com.mojang.blaze3d.systems.RenderPass;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.List;

import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderEvents;
import net.fabricmc.loader.impl.FabricClientLauncher;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.state.level.LevelRenderState;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.dimension.DimensionType;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Job 8: rim passes for terrain and entities after their captures, and the first-person pass. */
class RimLightTest {
    /**
     * A LevelRenderContext built from a recorded level state and a fresh PoseStack; the tests pass
     * null as the submit collector.
     */
    private record Context(LevelRenderState levelState, PoseStack poseStack, SubmitNodeCollector submitNodeCollector)
            implements LevelRenderContext {
    }

    @AfterEach
    void leave() {
        // No field holds the client, so the hook reaches it through Minecraft.getInstance.
        Minecraft.getInstance().disconnect();
    }

    @Test
    void rimPassesFollowTheirCaptures() {
        Minecraft mc = FabricClientLauncher.launch();
        ClientLevel level = new ClientLevel(DimensionType.OVERWORLD);
        level.setBlock(new BlockPos(2, 63, 2), Blocks.STONE.defaultBlockState());
        LocalPlayer player = new LocalPlayer(level);
        player.setPos(2.5, 64.0, 2.5);
        mc.joinWorld(level, player);
        GameRenderer.clearRecords();
        mc.frame(0.0F);

        // The far plane comes from the recorded camera state; the first-person pass is instead
        // expected to use 100.
        float far = GameRenderer.LEVEL_STATES.get(0).cameraRenderState.depthFar;
        List<RenderPass> rims = rimPasses();
        assertEquals(List.of("SymeDor rim: terrain", "SymeDor rim: entities", "SymeDor rim: first person hand and item"),
                rims.stream().map(RenderPass::label).toList());
        // RimData's last vec4 starts with the mode; the second ends with the far plane.
        assertMode(rims.get(0), 0, far, "SymeDor terrain depth / Depth");
        assertMode(rims.get(1), 1, far, "SymeDor entity depth / Depth");
        // Mode 2 uses a fixed far of 100 and samples terrain depth, not entity depth.
        assertMode(rims.get(2), 2, 100.0F, "SymeDor terrain depth / Depth");

        // A frame stage without the translucent capture: only the terrain pass.
        Context context = new Context(GameRenderer.LEVEL_STATES.get(0), new PoseStack(), null);
        // Clearing the encoder's records keeps only the passes from the direct event calls below.
        CommandEncoder.clearRecords();
        LevelRenderEvents.AFTER_OPAQUE_TERRAIN.invoker().afterOpaqueTerrain(context);
        LevelRenderEvents.END_MAIN.invoker().endMain(context);
        assertEquals(List.of("SymeDor rim: terrain"), rimPasses().stream().map(RenderPass::label).toList());

        // Captures are used once: END_MAIN again without a terrain capture draws no rim.
        CommandEncoder.clearRecords();
        LevelRenderEvents.END_MAIN.invoker().endMain(context);
        assertEquals(List.of(), rimPasses());
    }

    private static List<RenderPass> rimPasses() {
        // Filtering by label prefix keeps the recorded order, which the label-list checks rely on.
        return CommandEncoder.renderPasses().stream().filter(pass -> pass.label().startsWith("SymeDor rim")).toList();
    }

    /**
     * RimData holds four floats per vec4, so index 12 is the first float of the fourth vec4 and
     * index 7 the last float of the second.
     */
    private static void assertMode(RenderPass pass, int mode, float far, String maskDepth) {
        float[] data = pass.uniforms().get("RimData");
        assertEquals(mode, data[12], pass.label());
        assertEquals(far, data[7], pass.label());
        assertEquals(maskDepth, pass.samplers().get("MaskDepthSampler").texture(), pass.label());
    }
}
