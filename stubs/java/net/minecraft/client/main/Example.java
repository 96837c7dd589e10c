// Host example for running SymeDor against the stand-ins, not Minecraft's code: it does the host's
// part only (start, world, ticks, frames, input, reload, disconnect, stop) and prints what came back.
package net.minecraft.client.main;

import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.systems.CommandEncoder;
import com.mojang.blaze3d.systems.RenderPass;

import dev.symedor.client.AtmosphereEngine;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

import net.fabricmc.fabric.api.tag.convention.v2.ConventionalBlockTags;
import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.impl.FabricClientLauncher;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractButton;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.CloudRenderer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.feature.FeatureRenderDispatcher;
import net.minecraft.client.renderer.state.level.LevelRenderState;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.tags.BiomeTags;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.BushBlock;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.phys.Vec3;

/**
 * Starts the mod through fabric.mod.json (config folder from -Dfabric.configDir, textures written
 * under -Dminecraft.assetsDir), builds a small forest at dusk in the rain, runs ticks and frames,
 * uses the settings screen, then reloads, disconnects and stops, printing what the mod produced.
 */
public final class Example {
    private static final int KEY_U = 85;
    private static final int BIOME_SKY = 0x7BA4FF;
    private static final int BIOME_FOG = 0xC0D8FF;

    // Blocks this example adds next to the stand-ins' ready-made ones.
    private static final Block POPPY = new BushBlock(Block.Properties.of("minecraft:poppy")
            .mapColor(MapColor.PLANT).tag(ConventionalBlockTags.FLOWERS).noCollision());
    private static final Block COPPER_ORE = new Block(Block.Properties.of("minecraft:copper_ore")
            .mapColor(MapColor.STONE).tag(ConventionalBlockTags.ORES));
    /** A modded light the mod has no table entry for: its colour must come from its texture. */
    private static final Block CRYSTAL_LAMP = new Block(Block.Properties.of("examplemod:crystal_lamp")
            .lightLevel(12).mapColor(new MapColor(0x8A4FB0)));
    /** A dim, biome-tinted light: grey texture times the foliage colour. */
    private static final Block GLOW_MOSS = new Block(Block.Properties.of("examplemod:glow_moss")
            .lightLevel(7).mapColor(MapColor.PLANT).tint(Block.Tint.FOLIAGE));

    private Example() {
    }

    public static void main(String[] args) throws IOException {
        Path configDir = FabricLoader.getInstance().getConfigDir();
        // Each run starts from the mod's defaults.
        try (Stream<Path> files = Files.list(configDir)) {
            for (Path file : files.toList()) {
                Files.delete(file);
            }
        }

        Minecraft minecraft = FabricClientLauncher.launch();
        Path assets = minecraft.getResourceManager().getAssetsDir();
        if (assets == null) {
            assets = configDir.resolveSibling("example-assets");
            minecraft.getResourceManager().setAssetsDir(assets);
        }
        writeTextures(assets);
        minecraft.setWindowSize(1920, 1200, 2);

        ClientLevel level = buildWorld();
        LocalPlayer player = new LocalPlayer(level);
        player.setPos(0.5, 65.0, 0.5);
        player.setRot(0.0F, 10.0F);
        player.setMainHandItem(new ItemStack(new BlockItem(Blocks.TORCH, Item.Properties.of("minecraft:torch"))));
        minecraft.joinWorld(level, player);

        LivingEntity hurtZombie = new LivingEntity(EntityType.ZOMBIE, level);
        hurtZombie.setPos(-1.5, 65.0, 6.5);
        level.addEntity(hurtZombie);

        // 21 ticks let the mod's layer scan pass every layer around the player once.
        for (int i = 0; i < 21; i++) {
            minecraft.tick();
        }
        // Then a hit lands and an arrow flies across the view for a few ticks.
        hurtZombie.hurtTime = 10;
        Projectile arrow = new Projectile(EntityType.ARROW, level);
        arrow.setPos(-3.0, 66.5, 5.0);
        arrow.setDeltaMovement(new Vec3(0.45, 0.02, 0.1));
        level.addEntity(arrow);
        for (int i = 0; i < 4; i++) {
            minecraft.tick();
        }

        minecraft.frame(0.0F);
        GameRenderer.clearRecords();
        minecraft.frame(0.5F);
        printFrame();

        section("Settings screen (key U)");
        minecraft.pressKey(KEY_U);
        minecraft.tick();
        Screen screen = minecraft.gui.screen();
        System.out.println("screen: " + (screen == null ? "none" : screen.getTitle().getString()));
        if (screen != null) {
            List<String> before = widgetLines(minecraft);
            before.forEach(System.out::println);
            AbstractButton toggle = firstToggle(screen);
            AbstractSliderButton slider = first(screen, AbstractSliderButton.class);
            if (toggle != null) {
                System.out.println("click toggle \"" + toggle.getMessage().getString() + "\"");
                minecraft.click(toggle.getX() + toggle.getWidth() / 2.0, toggle.getY() + toggle.getHeight() / 2.0);
            }
            if (slider != null) {
                double y = slider.getY() + slider.getHeight() / 2.0;
                double from = slider.getX() + slider.getWidth() / 2.0;
                double to = slider.getX() + slider.getWidth() * 0.8;
                System.out.println("drag slider \"" + slider.getMessage().getString() + "\" to 80%");
                minecraft.drag(from, y, to, y);
            }
            System.out.println("changed by the input:");
            widgetLines(minecraft).stream().filter(line -> !before.contains(line)).forEach(System.out::println);
            minecraft.pressKey(InputConstants.KEY_ESCAPE);
            System.out.println("after Escape: screen " + (minecraft.gui.screen() == null ? "closed" : "still open"));
        }

        section("Saved config (" + configDir.getFileName() + ")");
        try (Stream<Path> files = Files.list(configDir)) {
            for (Path file : files.sorted().toList()) {
                System.out.println("--- " + file.getFileName());
                // Comment lines (the save time) are left out so runs compare equal.
                Files.readAllLines(file).stream().filter(line -> !line.startsWith("#")).forEach(System.out::println);
            }
        }

        section("Reload, disconnect, stop");
        minecraft.reloadResources();
        System.out.println("resources reloaded");
        minecraft.disconnect();
        System.out.println("disconnected: level=" + minecraft.level + " atmosphere profile=" + AtmosphereEngine.current());
        minecraft.stop();
        System.out.println("stopped: running=" + minecraft.isRunning());
    }

    /** A forest at dusk in the rain: ground, an ore pair, flowers, lights, a pond, a tree and mobs. */
    private static ClientLevel buildWorld() {
        ClientLevel level = new ClientLevel(DimensionType.OVERWORLD);
        Biome forest = Biome.builder()
                .temperature(0.7F).downfall(0.8F).hasPrecipitation(true)
                .waterColor(0x3F76E4).foliageColor(0x59AE30).grassColor(0x79C05A)
                .skyColor(BIOME_SKY).fogColor(BIOME_FOG)
                .build();
        level.setDefaultBiome(Holder.direct(forest, BiomeTags.IS_FOREST));
        for (int x = -16; x < 16; x++) {
            for (int z = -16; z < 16; z++) {
                for (int y = 60; y < 64; y++) {
                    level.setBlock(new BlockPos(x, y, z), Blocks.STONE.defaultBlockState());
                }
                level.setBlock(new BlockPos(x, 64, z), Blocks.GRASS_BLOCK.defaultBlockState());
            }
        }
        // The ore pair touches, so it forms one outlined cluster.
        level.setBlock(new BlockPos(4, 64, 6), Blocks.COAL_ORE.defaultBlockState());
        level.setBlock(new BlockPos(5, 64, 6), COPPER_ORE.defaultBlockState());
        level.setBlock(new BlockPos(1, 65, 4), Blocks.DANDELION.defaultBlockState());
        level.setBlock(new BlockPos(-1, 65, 4), POPPY.defaultBlockState());
        level.setBlock(new BlockPos(2, 65, 3), Blocks.TORCH.defaultBlockState());
        level.setBlock(new BlockPos(-4, 65, 5), Blocks.GLOWSTONE.defaultBlockState());
        level.setBlock(new BlockPos(3, 65, 8), CRYSTAL_LAMP.defaultBlockState());
        level.setBlock(new BlockPos(-2, 65, 2), GLOW_MOSS.defaultBlockState());
        for (int x = -6; x <= -5; x++) {
            for (int z = 1; z <= 2; z++) {
                level.setBlock(new BlockPos(x, 64, z), Blocks.WATER.defaultBlockState());
            }
        }
        for (int y = 65; y <= 67; y++) {
            level.setBlock(new BlockPos(6, y, 11), Blocks.DIRT.defaultBlockState());
        }
        for (int x = 5; x <= 7; x++) {
            for (int z = 10; z <= 12; z++) {
                level.setBlock(new BlockPos(x, 68, z), Blocks.OAK_LEAVES.defaultBlockState());
            }
        }
        level.setDayTime(12_600L);
        level.setGameTime(120_000L);
        level.setRainLevel(0.8F);

        ItemEntity diamond = new ItemEntity(level, 0.5, 65.0, 3.5,
                new ItemStack(new Item(Item.Properties.of("minecraft:diamond").rarity(Rarity.RARE))));
        level.addEntity(diamond);
        LivingEntity burning = new LivingEntity(EntityType.ZOMBIE, level);
        burning.setPos(2.5, 65.0, 9.5);
        burning.setRemainingFireTicks(400);
        level.addEntity(burning);
        return level;
    }

    private static void printFrame() {
        section("Atmosphere");
        System.out.println(String.format("biome input: sky=%06X fog=%06X", BIOME_SKY, BIOME_FOG));
        System.out.println("profile: " + AtmosphereEngine.current());
        LevelRenderState state = GameRenderer.LEVEL_STATES.getLast();
        System.out.println("sky: " + state.skyRenderState);
        System.out.println(String.format("clouds: color=%08X height=%.2f", state.cloudColor, state.cloudHeight));
        System.out.println("fog: " + state.cameraRenderState.fogData + " type=" + state.cameraRenderState.fogType);
        System.out.println("vanilla cloud renders: " + CloudRenderer.RENDERS);

        section("Frame stages");
        System.out.println(String.join(" > ", GameRenderer.STAGES));

        section("Render passes");
        for (RenderPass pass : CommandEncoder.renderPasses()) {
            System.out.println("pass \"" + pass.label() + "\" -> " + pass.target() + " pipeline=" + pass.pipelineLocation());
            pass.samplers().forEach((name, bound) -> System.out.println("  sampler " + name + " = " + bound));
            pass.uniforms().forEach((name, values) -> System.out.println("  uniform " + name + " = " + floats(values)));
            pass.draws().forEach(draw -> System.out.println("  " + draw));
        }
        for (CommandEncoder.TextureCopy copy : CommandEncoder.textureCopies()) {
            System.out.println(copy);
        }

        section("Accents and ore outlines submitted");
        FeatureRenderDispatcher.CUSTOM_GEOMETRY.forEach(System.out::println);
        FeatureRenderDispatcher.SHAPE_OUTLINES.forEach(System.out::println);

        section("Glowing entities");
        for (LevelRenderState.OutlinedEntity outlined : state.outlinedEntities) {
            Entity entity = outlined.entity();
            System.out.println(String.format("%s at (%.1f, %.1f, %.1f) outline=%06X", entity.getType().id(),
                    entity.getX(), entity.getY(), entity.getZ(), outlined.outlineColor()));
        }
        System.out.println("chunk quads: " + state.chunkQuads.size() + " (" + state.shadedQuadCount() + " shaded)");
    }

    /** Each widget: kind, bounds and the text the screen drew inside it. */
    private static List<String> widgetLines(Minecraft minecraft) {
        List<String> lines = new ArrayList<>();
        Screen screen = minecraft.gui.screen();
        GuiGraphicsExtractor drawn = minecraft.gui.extractScreen(0, 0, 0.0F);
        for (GuiEventListener child : screen.children()) {
            if (!(child instanceof AbstractWidget widget)) {
                continue;
            }
            StringBuilder texts = new StringBuilder();
            for (GuiGraphicsExtractor.Text text : drawn.texts()) {
                if (text.x() >= widget.getX() && text.x() < widget.getRight()
                        && text.y() >= widget.getY() && text.y() < widget.getBottom()) {
                    texts.append(texts.isEmpty() ? "" : " | ").append(text.text());
                }
            }
            lines.add(String.format("  %-6s %4d,%-4d %3dx%-3d %s", kind(widget), widget.getX(), widget.getY(),
                    widget.getWidth(), widget.getHeight(), texts.isEmpty() ? widget.getMessage().getString() : texts));
        }
        return lines;
    }

    private static String kind(AbstractWidget widget) {
        if (widget instanceof AbstractSliderButton) {
            return "slider";
        }
        if (widget instanceof EditBox) {
            return "text";
        }
        return widget.getTooltip() != null ? "toggle" : "button";
    }

    /** Setting toggles are the buttons that carry a tooltip. */
    private static AbstractButton firstToggle(Screen screen) {
        for (GuiEventListener child : screen.children()) {
            if (child instanceof AbstractButton button && button.getTooltip() != null) {
                return button;
            }
        }
        return null;
    }

    private static <T> T first(Screen screen, Class<T> type) {
        for (GuiEventListener child : screen.children()) {
            if (type.isInstance(child)) {
                return type.cast(child);
            }
        }
        return null;
    }

    /** The values with a trailing run of zeros shown as a count. */
    private static String floats(float[] values) {
        int end = values.length;
        while (end > 0 && values[end - 1] == 0.0F) {
            end--;
        }
        StringBuilder text = new StringBuilder("[");
        for (int i = 0; i < end; i++) {
            text.append(i == 0 ? "" : ", ").append(values[i]);
        }
        if (end < values.length) {
            text.append(end == 0 ? "" : ", ").append("0.0 x").append(values.length - end);
        }
        return text.append("]").toString();
    }

    private static void section(String title) {
        System.out.println();
        System.out.println("== " + title + " ==");
    }

    /** 16×16 textures: a base colour with a sparse pattern of a second one. */
    private static void writeTextures(Path assets) throws IOException {
        texture(assets, "minecraft", "torch", 0x6B4A2B, 0xFFC23A);
        texture(assets, "minecraft", "glowstone", 0xB9853F, 0xFFE08A);
        texture(assets, "minecraft", "coal_ore", 0x7D7D7D, 0x262626);
        texture(assets, "minecraft", "copper_ore", 0x7D7D7D, 0xE0733A);
        texture(assets, "minecraft", "dandelion", 0x3F8F2A, 0xFFD92E);
        texture(assets, "minecraft", "poppy", 0x3F8F2A, 0xE0261E);
        texture(assets, "minecraft", "oak_leaves", 0x8A8A8A, 0xC8C8C8);
        texture(assets, "examplemod", "crystal_lamp", 0x5E2F7A, 0xC45CFF);
        texture(assets, "examplemod", "glow_moss", 0x9A9A9A, 0xE6E6E6);
    }

    private static void texture(Path assets, String namespace, String name, int base, int accent) throws IOException {
        BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < 16; y++) {
            for (int x = 0; x < 16; x++) {
                boolean spot = (x * 7 + y * 3) % 5 == 0;
                image.setRGB(x, y, 0xFF000000 | (spot ? accent : base));
            }
        }
        Path file = assets.resolve(namespace).resolve("textures/block/" + name + ".png");
        Files.createDirectories(file.getParent());
        ImageIO.write(image, "png", file.toFile());
    }
}
