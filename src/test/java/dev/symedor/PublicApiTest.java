/*
 * Tests the public registration calls a third-party mod makes: coloured lights by block or by id,
 * atmosphere providers with priorities, and the item outline colour taken from an item texture.
 * Each test launches the client over a one-chunk level and places its blocks or providers. It then
 * either draws one frame and decodes the coloured-light uniform back into an rgb-to-radius map, or
 * reads the outline colour for an item entity. For that, the assets directory is swapped in and
 * put back afterwards.
 */
package dev.symedor;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.mojang.blaze3d.systems.CommandEncoder;
import com.mojang.blaze3d.systems.RenderPass;

import dev.symedor.api.AtmosphereProfile;
import dev.symedor.api.AtmosphereRegistry;
import dev.symedor.api.ColoredLight;
import dev.symedor.api.ColoredLightRegistry;
import dev.symedor.client.AtmosphereEngine;
import dev.symedor.client.ItemOutlineColor;

import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import net.fabricmc.loader.impl.FabricClientLauncher;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.entity.state.ItemEntityRenderState;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Job 15: what a third-party mod calls. The registries are global and providers cannot be removed,
 * so every block and id is new and every atmosphere provider acts only in its own test's level.
 */
class PublicApiTest {
    /**
     * Set again before every test, so each test gets a new client and a new level; providers that
     * compare against a captured level match only within their own test.
     */
    private Minecraft mc;
    private ClientLevel level;

    @BeforeEach
    void join() {
        mc = FabricClientLauncher.launch();
        level = new ClientLevel(DimensionType.OVERWORLD);
        // Chunk (0, 0) spans x and z from 0 to 15, which covers every block and the player
        // position the tests use.
        level.loadChunk(0, 0);
    }

    @AfterEach
    void leave() {
        // Disconnecting after each test lets the next launch start from no joined world.
        mc.disconnect();
    }

    @Test
    void lightsAtmosphereAndItemColourFromACaller(@TempDir Path assets) throws Exception {
        Block byBlock = lamp("t1api:lamp_a", 0);
        // The alpha byte of 0xFF112233 is dropped: the frame reports rgb 0x112233 at radius 5,
        // even though this block itself gives vanilla light 0.
        ColoredLightRegistry.register(byBlock, 0xFF112233, 5.0F, 2.0F);
        // Light level 9 here is what the provider below receives as vanilla and returns as the
        // radius, so the expected entry is 0x445566 at 9.0F.
        Block byId = lamp("t1api:lamp_b", 9);
        // The provider is given the block's vanilla light level.
        ColoredLightRegistry.register(Identifier.parse("t1api:lamp_b"),
                (state, getter, pos, vanilla) -> new ColoredLight(0x445566, vanilla, 1.0F));
        level.setBlock(new BlockPos(2, 64, 8), byBlock.defaultBlockState());
        level.setBlock(new BlockPos(13, 64, 8), byId.defaultBlockState());
        // A local copy pins this test's level; a lambda reading the field would see whichever
        // level a later test assigns and would match there too.
        ClientLevel mine = level;
        AtmosphereRegistry.register((context, profile) ->
                context.level() == mine ? profile.withFogColor(new Vec3(0.1, 0.2, 0.3)) : null);

        // Map.of requires exactly these two entries, so any extra light in the frame fails the
        // test.
        assertEquals(Map.of(0x112233, 5.0F, 0x445566, 9.0F), frameLights());
        assertColor(new Vec3(0.1, 0.2, 0.3), AtmosphereEngine.current().fogColor());

        // The texture is looked up as namespace/textures/item/path under the assets directory, so
        // the item id t1api:gem maps to this file.
        Path texture = assets.resolve("t1api/textures/item/gem.png");
        Files.createDirectories(texture.getParent());
        BufferedImage image = new BufferedImage(2, 2, BufferedImage.TYPE_INT_ARGB);
        image.setRGB(0, 0, 0xFFFF0000);
        // Below alpha 24: left out of the average.
        image.setRGB(1, 0, 0x140000FF);
        ImageIO.write(image, "png", texture.toFile());
        // The other two pixels stay fully transparent, so only the opaque red pixel feeds the
        // colour, and the asserted result is 0xFF1C1C.
        assertEquals(0xFF1C1C, itemColor(new Item(Item.Properties.of("t1api:gem")), assets));
    }

    @Test
    void lightRegistryPrecedenceReplacementClampsAndFailures() {
        Block both = lamp("t1api:both", 0);
        ColoredLightRegistry.register(Identifier.parse("t1api:both"), 0x778899, 4.0F, 1.0F);
        ColoredLightRegistry.register(both, 0xAABBCC, 4.0F, 1.0F);
        Block replaced = lamp("t1api:replaced", 0);
        ColoredLightRegistry.register(replaced, 0x010101, 4.0F, 1.0F);
        ColoredLightRegistry.register(replaced, 0x0A0B0C, 6.0F, 1.0F);
        Block thin = lamp("t1api:thin", 0);
        ColoredLightRegistry.register(thin, 0x202020, -5.0F, 1.0F);
        Block dark = lamp("t1api:dark", 0);
        ColoredLightRegistry.register(dark, 0x303030, 4.0F, -3.0F);
        Block failing = lamp("t1api:failing", 0);
        ColoredLightRegistry.register(failing, (state, getter, pos, vanilla) -> {
            throw new IllegalStateException("provider bug");
        });
        Block[] blocks = {both, replaced, thin, dark, failing};
        // One per 4-block cluster, so no light hides another.
        for (int i = 0; i < blocks.length; i++) {
            // Indices 0 to 4 land at x = 1, 5, 9, 13 on z = 1, then x = 1 on z = 13.
            level.setBlock(new BlockPos(1 + i % 4 * 4, 64, 1 + i / 4 * 12), blocks[i].defaultBlockState());
        }
        // Block entry over id entry, the later registration, radius at least 0.1, no light at
        // intensity 0, and a throwing provider gives none.
        assertEquals(Map.of(0xAABBCC, 4.0F, 0x0A0B0C, 6.0F, 0x202020, 0.1F), frameLights());
    }

    @Test
    void atmosphereProvidersRunByPriorityAndNullKeepsTheProfile() {
        ClientLevel mine = level;
        Vec3 sky = new Vec3(0.9, 0.4, 0.1);
        // Expected results show ascending order: -7 runs first and sets the sky, then 7 copies
        // that sky into the fog, and 9's null leaves both untouched.
        AtmosphereRegistry.register(7, (context, profile) ->
                context.level() == mine ? profile.withFogColor(profile.skyColor()) : null);
        AtmosphereRegistry.register(-7, (context, profile) ->
                context.level() == mine ? profile.withSkyColor(sky) : null);
        AtmosphereRegistry.register(9, (context, profile) -> null);
        // Called only to join, tick and draw; the light map it returns is ignored.
        frameLights();
        AtmosphereProfile current = AtmosphereEngine.current();
        assertColor(sky, current.skyColor());
        assertColor(sky, current.fogColor());
    }

    @Test
    void itemColourFallsBackWithoutUsableTexture(@TempDir Path assets) throws Exception {
        Path texture = assets.resolve("t1api/textures/item/glass.png");
        Files.createDirectories(texture.getParent());
        // A 2x2 image that is never written to is all transparent, so no pixel qualifies and the
        // fallback 0xFFD36A is returned.
        ImageIO.write(new BufferedImage(2, 2, BufferedImage.TYPE_INT_ARGB), "png", texture.toFile());
        assertEquals(0xFFD36A, itemColor(new Item(Item.Properties.of("t1api:glass")), assets));
        // No file exists for this id, which must give the same fallback as an unusable texture.
        assertEquals(0xFFD36A, itemColor(new Item(Item.Properties.of("t1api:no_texture")), assets));
        ItemEntityRenderState empty = new ItemEntityRenderState();
        // An entity holding ItemStack.EMPTY has no texture to read, so it falls back too.
        empty.extract(new ItemEntity(level, 0, 64, 0, ItemStack.EMPTY));
        assertEquals(0xFFD36A, ItemOutlineColor.find(empty, 1));
    }

    private static Block lamp(String id, int lightLevel) {
        // Light level 0 means the block contributes no vanilla light unless a provider supplies
        // one.
        return new Block(Block.Properties.of(id).lightLevel(lightLevel));
    }

    /** Joins the level, ticks once, draws a frame and reads the coloured-light pass: rgb to radius. */
    private Map<Integer, Float> frameLights() {
        // A fresh player at (8, 64, 8) sits mid-chunk, within reach of every lamp the tests place.
        LocalPlayer player = new LocalPlayer(level);
        player.setPos(8, 64, 8);
        mc.joinWorld(level, player);
        mc.tick();
        // Clearing first keeps render passes from earlier frames out of the scan below.
        GameRenderer.clearRecords();
        mc.frame(0.0F);
        Map<Integer, Float> lights = new HashMap<>();
        for (RenderPass pass : CommandEncoder.renderPasses()) {
            float[] data = pass.uniforms().get("ColoredLightData");
            // Only passes that carry ColoredLightData with index 67 equal to 0 are read.
            if (data == null || data[67] != 0.0F) {
                continue;
            }
            // After 4 mat4 and 3 vec4 come 64 positions (xyz, radius), then 64 colours.
            for (int i = 0; i < (int) data[66]; i++) {
                // Each channel is a 0 to 1 float; for example 0x11 / 255 times 255 rounds back to
                // 17, so 0x112233 is rebuilt exactly.
                int rgb = Math.round(data[332 + i * 4] * 255) << 16 | Math.round(data[333 + i * 4] * 255) << 8
                        | Math.round(data[334 + i * 4] * 255);
                // Keyed by colour, two lights with the same rgb would collapse into one entry, so
                // every test uses distinct colours.
                lights.put(rgb, data[79 + i * 4]);
            }
        }
        return lights;
    }

    private int itemColor(Item item, Path assets) {
        // The previous directory is restored in finally, so later lookups see the normal assets
        // even if find throws.
        Path previous = mc.getResourceManager().getAssetsDir();
        mc.getResourceManager().setAssetsDir(assets);
        try {
            ItemEntityRenderState state = new ItemEntityRenderState();
            state.extract(new ItemEntity(level, 0, 64, 0, new ItemStack(item)));
            return ItemOutlineColor.find(state, 3);
        } finally {
            mc.getResourceManager().setAssetsDir(previous);
        }
    }

    private static void assertColor(Vec3 expected, Vec3 actual) {
        // A tolerance of 1e-6 lets the double channels differ by rounding only.
        assertEquals(expected.x, actual.x, 1e-6);
        assertEquals(expected.y, actual.y, 1e-6);
        assertEquals(expected.z, actual.z, 1e-6);
    }
}
