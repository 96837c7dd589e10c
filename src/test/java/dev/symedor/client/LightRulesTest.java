/*
 * Checks three rules of the coloured-light code apart from the full scene. The first is how
 * ColoredLightResolver.fromConfig reads the override list and reports bad entries; the second is
 * which lights are kept when the slot count is capped; the third is how a texture's colour is
 * tinted and re-read on reload. Override parsing is tested directly on the resolver with standard
 * error captured. The other two tests render frames and read the first "SymeDor colored light"
 * pass's ColoredLightData, with the light count at index 66 and colour slots from 332. restore()
 * resets both options and the assets so that no test's state leaks into the shared client.
 */
package dev.symedor.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.systems.CommandEncoder;

import dev.symedor.api.ColoredLight;
import dev.symedor.api.ColoredLightRegistry;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import net.fabricmc.loader.impl.FabricClientLauncher;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.dimension.DimensionType;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Rules under job 6: override parsing, light selection, texture colours. Provider clamping and
 * failures are covered through a frame by dev.symedor.PublicApiTest.
 */
class LightRulesTest {
    /**
     * Level 10 is what the radius-0 override scales: 4 + 10 × 0.48 = 8.8.
     */
    private static final Block A = new Block(Block.Properties.of("t3rule:a").lightLevel(10));
    private static final Block B = new Block(Block.Properties.of("t3rule:b"));
    /**
     * Level 15 and a registered white provider, both of which the 'off' entry overrides.
     */
    private static final Block C = new Block(Block.Properties.of("t3rule:c").lightLevel(15));
    /**
     * Only bad entries name this block, and it has no light level, so it resolves to no light.
     */
    private static final Block D = new Block(Block.Properties.of("t3rule:d"));
    private static final Block E = new Block(Block.Properties.of("t3rule:e"));
    private static final Block RED = new Block(Block.Properties.of("t3rule:red"));
    private static final Block BLUE = new Block(Block.Properties.of("t3rule:blue"));
    /**
     * Tinted like grass, so the biome's grass colour multiplies its texture colour.
     */
    private static final Block LAMP = new Block(Block.Properties.of("t3rule:lamp").lightLevel(9).tint(Block.Tint.GRASS));

    @TempDir
    Path assets;

    @AfterEach
    void restore() {
        RimLightConfig.COLORED_LIGHT_OVERRIDES.reset();
        RimLightConfig.COLORED_LIGHT_MAX_LIGHTS.reset();
        Minecraft mc = Minecraft.getInstance();
        mc.getResourceManager().setAssetsDir(null);
        // Reloading with no assets directory clears the lamp's cached texture colour.
        mc.reloadResources();
        mc.disconnect();
    }

    @Test
    void overridesParseAndBadFormsAreSkippedAndLoggedOnce() {
        FabricClientLauncher.launch();
        // Each entry breaks a different rule: no '=', no id, no colour, a short colour, a NaN or
        // too-large radius, an intensity above 1, an extra field, an id with capitals and a space,
        // and a non-hex colour.
        List<String> bad = List.of("t3rule:d", "=FF0000", "t3rule:d=", "t3rule:d=FF00", "t3rule:d=FF0000,NaN",
                "t3rule:d=FF0000,129", "t3rule:d=FF0000,8,9", "t3rule:d=FF0000,8,1,1", "T3 Rule:d=FF0000",
                "t3rule:b=zzzzzz");
        // E's intensity of 0 is a valid entry that still gives no light, unlike D, which is named
        // only by bad entries.
        List<String> overrides = new ArrayList<>(List.of("t3rule:a=#FF8800", " t3rule:b = 00ff00 , 12 , 0.5 ",
                "t3rule:a=0000FF,0", "t3rule:c=off", "t3rule:e=FFFFFF,4,0"));
        overrides.addAll(bad);
        RimLightConfig.COLORED_LIGHT_OVERRIDES.set(overrides);
        ColoredLightRegistry.register(C, 0xFFFFFF, 5.0F, 1.0F);
        ClientLevel level = new ClientLevel(DimensionType.OVERWORLD);
        BlockPos pos = new BlockPos(0, 64, 0);

        // fromConfig is called twice inside the capture, so the check below shows that warnings
        // are not repeated on a second parse.
        String log = stderr(() -> {
            ColoredLightResolver.fromConfig();
            ColoredLightResolver resolver = ColoredLightResolver.fromConfig();
            // A later entry replaces an earlier one; radius 0 takes the level-based radius.
            assertEquals(new ColoredLight(0x0000FF, 4.0F + 10 * 0.48F, 1.0F), resolver.resolve(A.defaultBlockState(), level, pos));
            // Spaces are trimmed, and a bad later entry leaves the earlier one in place.
            assertEquals(new ColoredLight(0x00FF00, 12.0F, 0.5F), resolver.resolve(B.defaultBlockState(), level, pos));
            // "off" wins over a registered provider.
            assertFalse(resolver.shouldConsider(C.defaultBlockState()));
            assertNull(resolver.resolve(C.defaultBlockState(), level, pos));
            assertNull(resolver.resolve(D.defaultBlockState(), level, pos));
            assertNull(resolver.resolve(E.defaultBlockState(), level, pos), "intensity 0 gives no light");
        });
        // Splitting on the quoted entry counts exact matches only: the quotes keep 't3rule:d' from
        // matching inside the longer entries.
        for (String raw : bad) {
            assertEquals(1, log.split("'" + Pattern.quote(raw) + "'", -1).length - 1,
                    raw + " is reported once in:\n" + log);
        }
    }

    @Test
    void selectionKeepsShownLightsAndDynamicLightsComeFirst() {
        Minecraft mc = FabricClientLauncher.launch();
        RimLightConfig.COLORED_LIGHT_OVERRIDES.set(List.of("t3rule:red=FF0000,8", "t3rule:blue=0000FF,8"));
        // One slot for two lights forces a choice; the player starts at x -1.5, 2 blocks from
        // red's centre and 12 from blue's.
        RimLightConfig.COLORED_LIGHT_MAX_LIGHTS.set(1);
        ClientLevel level = new ClientLevel(DimensionType.OVERWORLD);
        level.setBlock(new BlockPos(0, 65, 0), RED.defaultBlockState());
        level.setBlock(new BlockPos(10, 65, 0), BLUE.defaultBlockState());
        LocalPlayer player = join(mc, level, -1.5, 0.5);

        float[] data = frame(mc);
        assertEquals(1, (int) data[66], "capped at one");
        assertEquals(0, slotOf(data, 0xFF0000));
        // The one kept light is faded to 1/2 because another was dropped (x first-frame fade 0.1).
        assertEquals(0.05F, data[332 + 3], 1.0E-4);
        // Blue is now slightly closer (4.8 vs 5.2 blocks) but red, already shown, stays.
        player.setPos(5.7, 64.0, 0.5);
        assertEquals(0, slotOf(frame(mc), 0xFF0000));
        // At x 9.9 blue is 0.6 blocks away and red 9.4, and the light already shown gives way.
        player.setPos(9.9, 64.0, 0.5);
        assertEquals(0, slotOf(frame(mc), 0x0000FF));
        // A held light claims the only slot before block lights.
        player.setMainHandItem(new ItemStack(new BlockItem(Blocks.TORCH, Item.Properties.of("minecraft:torch"))));
        // The count stays at 1, so the torch displaces the block light rather than taking an extra
        // slot.
        data = frame(mc);
        assertEquals(1, (int) data[66]);
        assertEquals(0, slotOf(data, 0xFFB05A));
    }

    @Test
    void textureColourIsTintedAndRefreshedOnReload() throws Exception {
        Minecraft mc = FabricClientLauncher.launch();
        Path png = assets.resolve("t3rule/textures/block/lamp.png");
        Files.createDirectories(png.getParent());
        writePixel(png, 0xFFFFFFFF);
        mc.getResourceManager().setAssetsDir(assets);
        mc.reloadResources();
        ClientLevel level = new ClientLevel(DimensionType.OVERWORLD);
        // A biome built with only a grass colour, set as the level default, supplies the tint.
        level.setDefaultBiome(Holder.direct(Biome.builder().grassColor(0x3366CC).build()));
        level.setBlock(new BlockPos(4, 65, 4), LAMP.defaultBlockState());
        // The player at (8.5, 8.5) stands near the lamp at (4, 65, 4), which is expected in slot
        // 0.
        join(mc, level, 8.5, 8.5);
        // White under the grass tint gives the tint itself.
        assertEquals(0, slotOf(frame(mc), 0x3366CC));

        // 128 gray under the same tint: 0x33, 0x66, 0xCC each times 128 / 255.
        writePixel(png, 0xFF808080);
        // Without this reload the lamp would keep the white colour read earlier.
        mc.reloadResources();
        assertEquals(0, slotOf(frame(mc), 0x193366));
    }

    private static LocalPlayer join(Minecraft mc, ClientLevel level, double x, double z) {
        LocalPlayer player = new LocalPlayer(level);
        player.setPos(x, 64.0, z);
        mc.joinWorld(level, player);
        return player;
    }

    /** One frame; returns its scene pass's ColoredLightData. */
    private static float[] frame(Minecraft mc) {
        // Clearing the records first means findFirst gets this frame's scene pass, which comes
        // before the mask pass.
        GameRenderer.clearRecords();
        mc.frame(0.0F);
        return CommandEncoder.renderPasses().stream().filter(pass -> pass.label().equals("SymeDor colored light"))
                .findFirst().orElseThrow().uniforms().get("ColoredLightData");
    }

    /** The uploaded slot holding this colour, or -1. */
    private static int slotOf(float[] data, int rgb) {
        // Only the first data[66] slots are searched, so any slot past the count is ignored.
        for (int slot = 0; slot < (int) data[66]; slot++) {
            int color = 332 + slot * 4;
            if ((Math.round(data[color] * 255) << 16 | Math.round(data[color + 1] * 255) << 8
                    | Math.round(data[color + 2] * 255)) == rgb) {
                return slot;
            }
        }
        return -1;
    }

    private static void writePixel(Path png, int argb) throws Exception {
        BufferedImage image = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);
        image.setRGB(0, 0, argb);
        ImageIO.write(image, "png", png.toFile());
    }

    private static String stderr(Runnable action) {
        // System.err is swapped for a buffer and put back in finally, so a failing assertion
        // inside the action still restores it; the captured output is then returned as one string.
        PrintStream original = System.err;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        System.setErr(new PrintStream(buffer, true));
        try {
            action.run();
        } finally {
            System.setErr(original);
        }
        return buffer.toString();
    }
}
