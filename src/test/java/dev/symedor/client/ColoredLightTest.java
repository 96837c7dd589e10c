/*
 * Builds a small overworld with a torch, override-coloured and registry-coloured blocks, a
 * texture-coloured gem, a held torch and a burning zombie, renders one frame and reads the
 * ColoredLightData uniform of the passes labelled "SymeDor colored light". assertLight and find
 * decode that array: the first 76 floats hold matrices and settings, with the light count at 66
 * and the render mode at 67. Next come 64 camera-relative positions with the radius in w, starting
 * at 76, then 64 colours with the strength in w, starting at 332. The registry call and the
 * override list must both be in place before the frame, and restore() undoes the overrides, the
 * assets and the connection.
 */
package dev.symedor.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.mojang.blaze3d.systems.CommandEncoder;
import com.mojang.blaze3d.systems.RenderPass;

import dev.symedor.api.ColoredLightRegistry;

import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.imageio.ImageIO;

import net.fabricmc.loader.impl.FabricClientLauncher;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.dimension.DimensionType;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job 6: block lights from chunk scans plus held and burning lights, uploaded by the coloured-light pass. */
class ColoredLightTest {
    /**
     * Has no light level of its own, so its colour, radius 9 and strength 0.5 come only from the
     * override entry; the stone wall then holds its strength at 0.
     */
    private static final Block CRYSTAL = new Block(Block.Properties.of("t3light:crystal"));
    /**
     * Light level 3 with a red override; placed diagonally next to the torch, it falls into the
     * torch's cluster and is the light dropped.
     */
    private static final Block EMBER = new Block(Block.Properties.of("t3light:ember").lightLevel(3));
    /**
     * Coloured only through ColoredLightRegistry.register, which gives it green, radius 7 and a
     * strength capped at 0.8.
     */
    private static final Block BEACON = new Block(Block.Properties.of("t3light:beacon"));
    /**
     * Light level 12 with no override, so its colour comes from its texture and its radius from
     * its level: 4 + 12 × 0.48 = 9.76.
     */
    private static final Block GEM = new Block(Block.Properties.of("t3light:gem").lightLevel(12));

    @TempDir
    Path assets;

    /**
     * Clears the overrides, points resources back at the default assets and reloads, so the gem's
     * texture colour is not kept for later tests on the same client instance; then it disconnects.
     */
    @AfterEach
    void restore() {
        RimLightConfig.COLORED_LIGHT_OVERRIDES.reset();
        Minecraft.getInstance().getResourceManager().setAssetsDir(null);
        Minecraft.getInstance().reloadResources();
        Minecraft.getInstance().disconnect();
    }

    @Test
    void scannedAndDynamicLightsAreUploaded() throws Exception {
        Minecraft mc = FabricClientLauncher.launch();
        // The gem's texture: a gray, a clear and a saturated pixel; the saturated one is its light.
        BufferedImage image = new BufferedImage(2, 2, BufferedImage.TYPE_INT_ARGB);
        image.setRGB(0, 0, 0xFF808080);
        image.setRGB(1, 0, 0x00FF0000);
        image.setRGB(0, 1, 0xFF00FF80);
        // A fourth, darker gray is also unsaturated and is passed over like the first.
        image.setRGB(1, 1, 0xFF404040);
        // The file sits under the block id's namespace in textures/block with the id's path as its
        // name, so the reload below finds it for t3light:gem.
        Path png = assets.resolve("t3light/textures/block/gem.png");
        Files.createDirectories(png.getParent());
        ImageIO.write(image, "png", png.toFile());
        mc.getResourceManager().setAssetsDir(assets);
        mc.reloadResources();
        // The crystal's colour is written with '#' and the ember's without it; glowstone is
        // switched off, so it never reaches the upload even though it emits light.
        RimLightConfig.COLORED_LIGHT_OVERRIDES.set(List.of(
                "t3light:crystal=#3366FF,9,0.5", "t3light:ember=FF0000,2,0.5", "minecraft:glowstone=off"));
        ColoredLightRegistry.register(BEACON, 0x00FF00, 7.0F, 0.8F);

        ClientLevel level = new ClientLevel(DimensionType.OVERWORLD);
        level.setBlock(new BlockPos(8, 65, 12), Blocks.TORCH.defaultBlockState());
        // Same 4-block cluster as the torch and weaker, so only the torch is kept.
        level.setBlock(new BlockPos(9, 65, 13), EMBER.defaultBlockState());
        level.setBlock(new BlockPos(8, 65, 2), CRYSTAL.defaultBlockState());
        // Stands between the camera and the crystal.
        level.setBlock(new BlockPos(8, 65, 4), Blocks.STONE.defaultBlockState());
        level.setBlock(new BlockPos(12, 65, 8), BEACON.defaultBlockState());
        level.setBlock(new BlockPos(4, 65, 8), GEM.defaultBlockState());
        level.setBlock(new BlockPos(12, 65, 12), Blocks.GLOWSTONE.defaultBlockState());
        // With 100 fire ticks the zombie counts as a burning light; it stands at z 5.5, between
        // the player and the stone.
        LivingEntity zombie = new LivingEntity(EntityType.ZOMBIE, level);
        zombie.setPos(8.5, 64.0, 5.5);
        zombie.setRemainingFireTicks(100);
        level.addEntity(zombie);
        LocalPlayer player = new LocalPlayer(level);
        player.setPos(8.5, 64.0, 8.5);
        // Holding a torch item adds a held light with the torch's colour and radius.
        player.setMainHandItem(new ItemStack(new BlockItem(Blocks.TORCH, Item.Properties.of("minecraft:torch"))));
        mc.joinWorld(level, player);

        // The recorded passes are cleared first so that the filter below sees only this frame's
        // passes.
        GameRenderer.clearRecords();
        mc.frame(0.0F);
        List<RenderPass> passes = CommandEncoder.renderPasses().stream()
                .filter(pass -> pass.label().equals("SymeDor colored light")).toList();
        assertEquals(2, passes.size(), "scene pass and bloom-mask pass");
        // The scene pass comes first; the mask pass is told apart by its render mode at index 67.
        float[] data = passes.get(0).uniforms().get("ColoredLightData");
        assertEquals(1.0F, passes.get(1).uniforms().get("ColoredLightData")[67], "mask pass render mode");
        assertEquals(6, (int) data[66], "torch, crystal, beacon, gem, held torch, burning zombie");

        // Block lights fade in over the first frame (speed 6 x 1/60 s); the walled-off crystal stays dark.
        float firstFade = 6.0F / 60.0F;
        // A torch emits level 14, so the level-based radius is 4 + 14 × 0.48 = 10.72.
        float torchRadius = 4.0F + 14 * 0.48F;
        assertLight(data, 0xFFB05A, torchRadius, firstFade, 8.5, 65.5, 12.5, 0, 4);
        // A strength of 0 shows that the occluded crystal keeps its slot but never fades in.
        assertLight(data, 0x3366FF, 9.0F, 0.0F, 8.5, 65.5, 2.5, 0, 4);
        // The registry's 0.8 scales the fade: 0.8 × 0.1 = 0.08.
        assertLight(data, 0x00FF00, 7.0F, 0.8F * firstFade, 12.5, 65.5, 8.5, 0, 4);
        assertLight(data, 0x00FF80, 4.0F + 12 * 0.48F, firstFade, 4.5, 65.5, 8.5, 0, 4);
        assertNull(find(data, 0xFF0000, 0, 4), "clustered away");
        // Dynamic lights follow the block lights at full strength.
        assertLight(data, 0xFFB05A, torchRadius, 1.0F, 8.5 + 0.22, 65.62 - 0.30, 8.5 + 0.12, 4, 6);
        // The burning zombie gives an orange light of radius 8.5 and strength 0.78, placed at 55%
        // of its 1.95 height: 64 + 1.0725 = 65.0725.
        assertLight(data, 0xFF842E, 8.5F, 0.78F, 8.5, 64.0 + 1.95 * 0.55, 5.5, 4, 6);
    }

    /** Finds the slot in [from, to) with this colour and checks its camera-relative position, radius and strength. */
    private static void assertLight(float[] data, int rgb, float radius, float strength,
            double x, double y, double z, int from, int to) {
        // find searches only [from, to), so the block lights in slots 0–3 and the dynamic lights
        // in slots 4–5 are checked separately.
        Integer slot = find(data, rgb, from, to);
        assertNotNull(slot, Integer.toHexString(rgb) + " is uploaded");
        // Each slot is a vec4: position xyz with the radius in w from float 76, and colour rgb
        // with the strength in w 256 floats further on.
        int position = 76 + slot * 4;
        int color = 76 + 256 + slot * 4;
        // Positions are relative to the camera at (8.5, 65.62, 8.5), so each expected world
        // coordinate has the camera's coordinate subtracted.
        assertEquals(x - 8.5, data[position], 1.0E-4, "x");
        assertEquals(y - 65.62, data[position + 1], 1.0E-4, "y");
        assertEquals(z - 8.5, data[position + 2], 1.0E-4, "z");
        assertEquals(radius, data[position + 3], 1.0E-4, "radius");
        assertEquals(strength, data[color + 3], 1.0E-4, "strength of " + Integer.toHexString(rgb));
    }

    /**
     * Rounds each colour channel back to 0–255, packs the three as 0xRRGGBB and returns the first
     * slot in the range that matches, or null if none does.
     */
    private static Integer find(float[] data, int rgb, int from, int to) {
        for (int slot = from; slot < to; slot++) {
            int color = 76 + 256 + slot * 4;
            int packed = Math.round(data[color] * 255) << 16 | Math.round(data[color + 1] * 255) << 8
                    | Math.round(data[color + 2] * 255);
            if (packed == rgb) {
                return slot;
            }
        }
        return null;
    }
}
