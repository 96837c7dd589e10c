/*
 * Joins an ocean-biome overworld level with one light-emitting block at LAMP_POS and checks what
 * each lifecycle step clears. A resource reload re-reads texture colours, a disconnect drops the
 * scanned lights and the current atmosphere profile, and stop closes the renderers' scene-copy
 * textures, which later frames create again. frameLights renders one frame and decodes the light
 * colours from the scene pass of the coloured-light uniform; world and join set up the level and
 * the player on the one shared client.
 */
package dev.symedor.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.systems.CommandEncoder;
import com.mojang.blaze3d.systems.RenderPass;
import com.mojang.blaze3d.textures.GpuTexture;

import dev.symedor.api.AtmosphereProfile;

import java.awt.image.BufferedImage;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import net.fabricmc.loader.impl.FabricClientLauncher;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.dimension.DimensionType;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job 13: what resource reload, disconnect and stop clear. */
class LifecycleTest {
    /**
     * Level 12 with no override, so its light colour is read from its texture at
     * t2life/textures/block/lamp.png.
     */
    private static final Block LAMP = new Block(Block.Properties.of("t2life:lamp").lightLevel(12));
    private static final BlockPos LAMP_POS = new BlockPos(10, 64, 10);

    private final Minecraft mc = FabricClientLauncher.launch();

    @TempDir
    Path assets;

    /**
     * Drops the temporary assets and reloads, so the lamp's texture colour does not carry into
     * other tests.
     */
    @AfterEach
    void leave() {
        mc.getResourceManager().setAssetsDir(null);
        mc.reloadResources();
        mc.disconnect();
    }

    @Test
    void reloadDropsTextureColoursAndScannedLights() throws Exception {
        Path png = assets.resolve("t2life/textures/block/lamp.png");
        Files.createDirectories(png.getParent());
        // The single opaque pixel is the whole texture, so its RGB without the alpha is the
        // expected light colour.
        writePixel(png, 0xFFFF2020);
        mc.getResourceManager().setAssetsDir(assets);
        mc.reloadResources();
        world(LAMP);
        mc.tick();
        assertEquals(List.of(0xFF2020), frameLights());

        // The texture changes on disk: until a reload the cached colour stays.
        writePixel(png, 0xFF2020FF);
        assertEquals(List.of(0xFF2020), frameLights());
        mc.reloadResources();
        // After the reload the same scanned lamp is reported with the new colour, without another
        // tick.
        assertEquals(List.of(0x2020FF), frameLights());
    }

    @Test
    void disconnectForgetsScannedLightsAndTheAtmosphere() {
        // Only the biome matters here: one tick under HOT_DRY sets the profile that is kept in hot
        // for the later comparison.
        world(Blocks.AIR).setDefaultBiome(AtmosphereTest.HOT_DRY);
        mc.tick();
        AtmosphereProfile hot = AtmosphereEngine.current();

        ClientLevel level = world(Blocks.GLOWSTONE);
        mc.tick();
        assertEquals(1, frameLights().size());
        mc.disconnect();
        // Disconnect leaves no profile at all, rather than keeping the last one.
        assertNull(AtmosphereEngine.current());

        // Back to the same level, lamp gone, biome changed, clock unmoved: nothing stale survives.
        level.setBlock(LAMP_POS, Blocks.AIR.defaultBlockState());
        level.setDefaultBiome(AtmosphereTest.HOT_DRY);
        level.setDayTime(6_000L);
        join(level);
        // This is checked before any tick, so a light carried over from the earlier session would
        // show up here.
        assertEquals(List.of(), frameLights());
        mc.tick();
        // The first tick builds the profile from the biome again, and it matches the one from
        // before the disconnect.
        assertEquals(hot, AtmosphereEngine.current());
    }

    /**
     * Stop closes the post passes' GPU targets. They are rebuilt on the next frame that needs them
     * (each close() nulls them and resets the size), so the shared client still draws afterwards.
     */
    @Test
    void stopClosesGpuResourcesAndLaterFramesRebuildThem() throws Exception {
        // A frame with a light in view gives every renderer a scene copy, so there are textures to
        // watch.
        world(Blocks.GLOWSTONE);
        mc.tick();
        frameLights();
        List<GpuTexture> textures = new ArrayList<>();
        for (Class<?> renderer : RENDERERS) {
            textures.add(sceneCopy(renderer));
        }
        assertTrue(textures.stream().noneMatch(GpuTexture::isClosed), textures.toString());

        // stop also leaves the client without a level, so the next world() is a fresh join.
        mc.stop();
        assertTrue(textures.stream().allMatch(GpuTexture::isClosed), textures.toString());
        assertNull(mc.level);

        world(Blocks.GLOWSTONE);
        mc.tick();
        assertEquals(1, frameLights().size());
        // Each field is read again: the textures held before stop stay closed, while the fields
        // now hold open ones.
        for (Class<?> renderer : RENDERERS) {
            assertFalse(sceneCopy(renderer).isClosed(), renderer.getSimpleName());
        }
    }

    /**
     * Four renderers, each expected to have a static field named sceneCopy.
     */
    private static final List<Class<?>> RENDERERS = List.of(ColoredLightRenderer.class, RimLightRenderer.class,
            SelectiveBloomRenderer.class, CartoonPostRenderer.class);

    /** The renderers keep their targets private; each holds its scene copy in a field of that name. */
    private static GpuTexture sceneCopy(Class<?> renderer) throws ReflectiveOperationException {
        Field field = renderer.getDeclaredField("sceneCopy");
        field.setAccessible(true);
        return ((RenderTarget) field.get(null)).getColorTexture();
    }

    private ClientLevel world(Block lamp) {
        // Every level starts in the ocean biome; a caller that needs another biome changes it
        // afterwards.
        ClientLevel level = AtmosphereTest.level(DimensionType.OVERWORLD, AtmosphereTest.OCEAN);
        level.setBlock(LAMP_POS, lamp.defaultBlockState());
        join(level);
        return level;
    }

    private void join(ClientLevel level) {
        LocalPlayer player = new LocalPlayer(level);
        player.setPos(8, 64, 8);
        mc.joinWorld(level, player);
    }

    /** The colours the coloured-light scene pass was given this frame. */
    private List<Integer> frameLights() {
        GameRenderer.clearRecords();
        mc.frame(0.0F);
        List<Integer> lights = new ArrayList<>();
        for (RenderPass pass : CommandEncoder.renderPasses()) {
            float[] data = pass.uniforms().get("ColoredLightData");
            // data[67] is 0 for the scene pass, so the mask pass and any pass without this uniform
            // are skipped.
            if (data == null || data[67] != 0.0F) {
                continue;
            }
            // 4 mat4 and 3 vec4, then 64 positions and 64 colours.
            for (int i = 0; i < (int) data[66]; i++) {
                // Colours start at float 332; each channel is scaled back to 0–255 and packed as
                // 0xRRGGBB.
                lights.add(Math.round(data[332 + i * 4] * 255) << 16 | Math.round(data[333 + i * 4] * 255) << 8
                        | Math.round(data[334 + i * 4] * 255));
            }
        }
        return lights;
    }

    private static void writePixel(Path png, int argb) throws Exception {
        BufferedImage image = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);
        image.setRGB(0, 0, argb);
        ImageIO.write(image, "png", png.toFile());
    }
}
