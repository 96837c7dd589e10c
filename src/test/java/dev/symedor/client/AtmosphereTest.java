package dev.symedor.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.symedor.api.AtmosphereProfile;

import net.fabricmc.loader.impl.FabricClientLauncher;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.tags.BiomeTags;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.dimension.DimensionType;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Job 3: the client tick samples the biome into a profile, blends towards it and snaps on a level change. */
class AtmosphereTest {
    static final Holder<Biome> HOT_DRY = Holder.direct(Biome.builder().temperature(2.0F).downfall(0.0F)
            .hasPrecipitation(false).skyColor(0x6EB1FF).build());
    static final Holder<Biome> OCEAN = Holder.direct(Biome.builder().temperature(0.5F).downfall(0.5F)
            .waterColor(0x3F76E4).skyColor(0x7BA4FF).build(), BiomeTags.IS_OCEAN);
    static final Holder<Biome> NETHER_WASTES = Holder.direct(Biome.builder().temperature(2.0F).downfall(0.0F)
            .hasPrecipitation(false).fogColor(0x330808).skyColor(0x6EB1FF).build(), BiomeTags.IS_NETHER);

    private final Minecraft mc = FabricClientLauncher.launch();

    @AfterEach
    void leave() {
        mc.disconnect();
    }

    @Test
    void biomesGiveTheirProfilesBlendOverTicksAndSnapOnALevelChange() throws Exception {
        AtmosphereProfile ocean = joinAndTick(level(DimensionType.OVERWORLD, OCEAN));
        ClientLevel netherLevel = level(DimensionType.NETHER, NETHER_WASTES);
        AtmosphereProfile nether = joinAndTick(netherLevel);
        ClientLevel hotLevel = level(DimensionType.OVERWORLD, HOT_DRY);
        AtmosphereProfile hot = joinAndTick(hotLevel);

        // Dryness pushes fog out and raises wind; the ocean's humidity pulls fog in and thickens haze.
        assertTrue(hot.fogEndScale() > ocean.fogEndScale(), hot + "\n" + ocean);
        assertTrue(hot.windStrength() > ocean.windStrength(), hot + "\n" + ocean);
        assertTrue(ocean.hazeStrength() > hot.hazeStrength(), hot + "\n" + ocean);
        // A hot, dry noon sky takes the orange-gold tint; the ocean's stays blue.
        assertTrue(hot.skyColor().x > hot.skyColor().z, hot.toString());
        assertTrue(ocean.skyColor().z > ocean.skyColor().x, ocean.toString());
        // Nether-like: fog scales capped and a vivid fog from the biome's dark red.
        assertEquals(0.78F, nether.fogEndScale());
        assertEquals(0.84F, nether.fogStartScale());
        assertTrue(nether.fogColor().x >= 0.67 && nether.fogColor().x > 3 * nether.fogColor().z, nether.toString());

        // The biome under the player turns to ocean: each tick moves part of the way there.
        hotLevel.setBiome(new BlockPos(-64, -64, -64), new BlockPos(64, 320, 64), OCEAN);
        double start = distance(hot, ocean);
        Thread.sleep(40);
        mc.tick();
        double first = distance(AtmosphereEngine.current(), ocean);
        Thread.sleep(40);
        mc.tick();
        double second = distance(AtmosphereEngine.current(), ocean);
        assertTrue(start > first && first > second && second > 0.01, start + " " + first + " " + second);

        // A dimension change swaps the level without a disconnect: the next tick snaps, no blend.
        netherLevel.setDayTime(6_000L);
        mc.level = netherLevel;
        mc.player = new LocalPlayer(netherLevel);
        mc.player.setPos(8, 64, 8);
        mc.tick();
        assertEquals(nether, AtmosphereEngine.current());
    }

    /** One loaded chunk around (8, 64, 8), so the blend samples 24 blocks out fall in unloaded chunks. */
    static ClientLevel level(DimensionType type, Holder<Biome> biome) {
        ClientLevel level = new ClientLevel(type);
        level.loadChunk(0, 0);
        level.setDefaultBiome(biome);
        level.setDayTime(6_000L);
        return level;
    }

    /** Joins (a fresh start for the engine) and ticks once. */
    static AtmosphereProfile joinAndTick(ClientLevel level) {
        Minecraft mc = FabricClientLauncher.launch();
        LocalPlayer player = new LocalPlayer(level);
        player.setPos(8, 64, 8);
        mc.joinWorld(level, player);
        mc.tick();
        return AtmosphereEngine.current();
    }

    private static double distance(AtmosphereProfile a, AtmosphereProfile b) {
        return a.skyColor().distanceTo(b.skyColor()) + a.fogColor().distanceTo(b.fogColor())
                + Math.abs(a.fogEndScale() - b.fogEndScale());
    }
}
