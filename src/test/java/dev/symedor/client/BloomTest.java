/*
 * Checks that bloom runs only in a frame whose own coloured-light pass drew the source mask, and
 * that it stops when either coloured light or bloom is switched off. One frame is drawn per step
 * after clearing the recorder, and the test reads the ordered pass labels. The torch-world setup
 * is static so other tests can join the same scene.
 */
package dev.symedor.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.systems.CommandEncoder;
import com.mojang.blaze3d.systems.RenderPass;

import java.util.List;

import net.fabricmc.loader.impl.FabricClientLauncher;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.dimension.DimensionType;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Job 7: bloom follows a frame whose coloured-light pass produced the source mask. */
class BloomTest {
    @AfterEach
    void restore() {
        // Config switches are global, so they are reset after each test to keep later tests on
        // defaults.
        RimLightConfig.BLOOM_ENABLED.reset();
        RimLightConfig.COLORED_LIGHT_ENABLED.reset();
        // Disconnects through the global instance because the test holds no client field.
        Minecraft.getInstance().disconnect();
    }

    /** Starts the mod and joins a world with a torch in view of the player. */
    static Minecraft joinTorchWorld() {
        Minecraft mc = FabricClientLauncher.launch();
        ClientLevel level = new ClientLevel(DimensionType.OVERWORLD);
        // The torch at (3, 65, 3) lies a few blocks from the player, giving the coloured-light
        // pass a source in view.
        level.setBlock(new BlockPos(3, 65, 3), Blocks.TORCH.defaultBlockState());
        LocalPlayer player = new LocalPlayer(level);
        player.setPos(6.5, 64.0, 6.5);
        mc.joinWorld(level, player);
        return mc;
    }

    @Test
    void bloomRunsOnlyAfterAColoredLightFrame() {
        Minecraft mc = joinTorchWorld();
        List<String> lit = frame(mc);
        // lastIndexOf makes the composite come after the last coloured-light pass, not only the
        // first.
        int mask = lit.lastIndexOf("SymeDor colored light");
        int composite = lit.indexOf("SymeDor bloom composite");
        assertTrue(mask >= 0 && composite > mask, "bloom after the coloured-light mask: " + lit);
        // Six passes share this label: one extract, four blurs and one copy.
        assertEquals(6, lit.stream().filter("SymeDor bloom pass"::equals).count(), "extract, 4 blurs and a copy");
        RenderPass extract = CommandEncoder.renderPasses().stream()
                .filter(pass -> pass.label().equals("SymeDor bloom pass")).findFirst().orElseThrow();
        // The first bloom pass found is the extract, and it must sample the bloom source colour
        // target.
        assertEquals("SymeDor bloom source / Color", extract.samplers().get("DiffuseSampler").texture());

        // The next frame draws no coloured light, so last frame's mask must not bloom.
        RimLightConfig.COLORED_LIGHT_ENABLED.set(false);
        // With coloured light off, neither the mask nor the composite may appear, proving bloom
        // reads only this frame's mask.
        List<String> dark = frame(mc);
        assertTrue(!dark.contains("SymeDor colored light") && !dark.contains("SymeDor bloom composite"), dark.toString());

        RimLightConfig.COLORED_LIGHT_ENABLED.set(true);
        RimLightConfig.BLOOM_ENABLED.set(false);
        // Coloured light still draws, but with bloom off no composite follows it.
        List<String> disabled = frame(mc);
        assertTrue(disabled.contains("SymeDor colored light") && !disabled.contains("SymeDor bloom composite"),
                disabled.toString());
    }

    /** One frame; returns its pass labels in order. */
    private static List<String> frame(Minecraft mc) {
        // Clearing before the frame keeps labels from earlier frames out of the returned list.
        GameRenderer.clearRecords();
        mc.frame(0.0F);
        return CommandEncoder.renderPasses().stream().map(RenderPass::label).toList();
    }
}
