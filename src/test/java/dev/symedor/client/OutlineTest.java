/*
 * Launches a client, joins a noon overworld and checks which entities the frame's level render
 * state lists as outlined, and in which colour. A rare item and a zombie with a nonzero hurtTime
 * get outlines, while a zombie with hurtTime 0 gets none. Turning off both config toggles empties
 * the list, and so does a stone wall placed before the entities. Each check draws a fresh frame
 * through outlined, and the after-each hook disconnects and resets the toggles and renderer
 * records so no state leaks between tests.
 */
package dev.symedor.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.Map;

import net.fabricmc.loader.impl.FabricClientLauncher;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.state.level.LevelRenderState;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.dimension.DimensionType;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Job 11: rarity and damage outlines, extracted in the frame through the two outline mixins. */
class OutlineTest {
    /**
     * JUnit builds a new instance for each test method by default, so each test launches its own
     * client here.
     */
    private final Minecraft mc = FabricClientLauncher.launch();

    @AfterEach
    void restore() {
        mc.disconnect();
        CartoonEffectsConfig.RARITY_OUTLINES.reset();
        CartoonEffectsConfig.DAMAGE_FLASH.reset();
        GameRenderer.clearRecords();
    }

    /** Draws a frame and returns each outlined entity with its outline colour. */
    static Map<Entity, Integer> outlined(Minecraft mc) {
        // Clearing first limits the records to this frame, so getLast below reads the state it
        // just produced.
        GameRenderer.clearRecords();
        mc.frame(1.0F);
        Map<Entity, Integer> outlines = new HashMap<>();
        // A HashMap keyed by entity ignores order, so assertEquals against Map.of compares only
        // which entities appear and their colours.
        for (LevelRenderState.OutlinedEntity entry : GameRenderer.LEVEL_STATES.getLast().outlinedEntities) {
            outlines.put(entry.entity(), entry.outlineColor());
        }
        return outlines;
    }

    static LivingEntity hurtZombie(Level level, double x, double z) {
        LivingEntity zombie = new LivingEntity(EntityType.ZOMBIE, level);
        zombie.setPos(x, 64.0D, z);
        // Any nonzero hurtTime counts as hurt; the test sets 0 on a second zombie to get a calm
        // one.
        zombie.hurtTime = 10;
        level.addEntity(zombie);
        return zombie;
    }

    @Test
    void rareItemAndHurtMobGlowInTheirColoursOnlyWhenFullyVisible() {
        ClientLevel level = new ClientLevel(DimensionType.OVERWORLD);
        WorldAccentsTest.join(mc, level, WorldAccentsTest.NOON);
        ItemEntity diamond = new ItemEntity(level, 0.5D, 64.0D, 4.5D,
                new ItemStack(new Item(Item.Properties.of("minecraft:diamond").rarity(Rarity.RARE))));
        level.addEntity(diamond);
        LivingEntity hurt = hurtZombie(level, 2.5D, 5.5D);
        LivingEntity calm = hurtZombie(level, -2.5D, 5.5D);
        // The calm zombie is built by the same helper, so the hurt state is the only difference
        // from the hurt one.
        calm.hurtTime = 0;

        // Exactly two entries: the calm zombie is absent, and each colour is tied to its source,
        // the rare item or the hurt mob.
        assertEquals(Map.of(diamond, 0x56EFFF, hurt, 0xFF5A38), outlined(mc));

        CartoonEffectsConfig.RARITY_OUTLINES.set(false);
        CartoonEffectsConfig.DAMAGE_FLASH.set(false);
        assertTrue(outlined(mc).isEmpty());
        // The toggles are reset before the wall check, so an empty result there can only come from
        // the wall.
        CartoonEffectsConfig.RARITY_OUTLINES.reset();
        CartoonEffectsConfig.DAMAGE_FLASH.reset();

        // A wall between the camera and both entities hides their outlines.
        for (int x = -4; x <= 5; x++) {
            for (int y = 62; y <= 68; y++) {
                // Ten columns by seven rows at z = 3 span x from -4 to 5, covering the diamond at
                // x 0.5 and the hurt zombie at x 2.5, which stand at z 4.5 and 5.5.
                level.setBlock(new BlockPos(x, y, 3), Blocks.STONE.defaultBlockState());
            }
        }
        // The ticks run after the blocks are placed and before outlined draws its frame.
        WorldAccentsTest.ticks(mc, 3);
        assertTrue(outlined(mc).isEmpty());
    }
}
