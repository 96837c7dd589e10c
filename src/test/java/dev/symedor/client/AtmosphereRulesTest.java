package dev.symedor.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.symedor.api.AtmosphereProfile;
import dev.symedor.api.AtmosphereRegistry;

import net.fabricmc.loader.impl.FabricClientLauncher;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.Holder;
import net.minecraft.tags.BiomeTags;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Rules under job 3: the day clock's wrap, which biome class wins, and a failing atmosphere provider. */
class AtmosphereRulesTest {
    private static final Vec3 SUNRISE = new Vec3(0xAF / 255.0, 0xA1 / 255.0, 1.0);
    private static final Vec3 SUNSET = new Vec3(1.0, 0x95 / 255.0, 0x68 / 255.0);

    private final Minecraft mc = FabricClientLauncher.launch();

    @AfterEach
    void leave() {
        mc.disconnect();
    }

    @Test
    void daylightAndTwilightWrapAroundTheDayClock() {
        ClientLevel level = new ClientLevel(DimensionType.OVERWORLD);
        // Noon, midnight, the horizons, and the same times a day before or after.
        long[] times = {6_000, 18_000, 0, 12_000, -6_000, 30_000};
        float[] daylight = {1.0F, 0.0F, 0.5F, 0.5F, 0.0F, 1.0F};
        for (int i = 0; i < times.length; i++) {
            level.setDayTime(times[i]);
            assertEquals(daylight[i], AtmosphereEngine.daylight(level), 1e-6, "daylight at " + times[i]);
        }
        // Sunrise at 0 wraps: 950 ticks either side of it, in any day, is half twilight.
        long[] twilightTimes = {0, 12_000, 23_050, 950, -950, 24_950, 6_000, 13_900, 10_100};
        float[] twilight = {1.0F, 1.0F, 0.5F, 0.5F, 0.5F, 0.5F, 0.0F, 0.0F, 0.0F};
        for (int i = 0; i < twilightTimes.length; i++) {
            level.setDayTime(twilightTimes[i]);
            assertEquals(twilight[i], AtmosphereEngine.twilight(level), 1e-6, "twilight at " + twilightTimes[i]);
        }
        // The nearer horizon picks the tint; noon's tie goes to sunrise.
        long[] tintTimes = {23_000, 1_000, 11_000, -13_000, 6_000};
        Vec3[] tints = {SUNRISE, SUNRISE, SUNSET, SUNSET, SUNRISE};
        for (int i = 0; i < tintTimes.length; i++) {
            level.setDayTime(tintTimes[i]);
            assertEquals(tints[i], AtmosphereEngine.twilightColor(level), "tint at " + tintTimes[i]);
        }
    }

    @Test
    void netherLikeWinsOverEndLikeWhichWinsOverTheHotTint() {
        Biome biome = Biome.builder().temperature(1.2F).downfall(0.1F).fogColor(0x552211).skyColor(0x6EB1FF).build();
        DimensionType overworld = DimensionType.OVERWORLD;
        AtmosphereProfile nether = profile(overworld, Holder.direct(biome, BiomeTags.IS_NETHER));
        AtmosphereProfile end = profile(overworld, Holder.direct(biome, BiomeTags.IS_END));
        assertNotEquals(nether, end);
        assertEquals(nether, profile(overworld, Holder.direct(biome, BiomeTags.IS_NETHER, BiomeTags.IS_END)));
        // Evaporating water makes any biome nether-like; an End skybox makes it end-like.
        DimensionType evaporating = new DimensionType(true, true, DimensionType.Skybox.OVERWORLD);
        assertEquals(profile(evaporating, Holder.direct(biome, BiomeTags.IS_NETHER)), profile(evaporating, Holder.direct(biome)));
        DimensionType endSky = new DimensionType(true, false, DimensionType.Skybox.END);
        assertEquals(profile(endSky, Holder.direct(biome, BiomeTags.IS_END)), profile(endSky, Holder.direct(biome)));
        // The hot, dry biome's orange noon sky is only for biomes neither nether- nor end-like.
        assertTrue(profile(overworld, AtmosphereTest.HOT_DRY).skyColor().x > 0.7, "plain hot sky");
        Holder<Biome> hotEnd = Holder.direct(AtmosphereTest.HOT_DRY.value(), BiomeTags.IS_END);
        Vec3 hotEndSky = profile(overworld, hotEnd).skyColor();
        assertTrue(hotEndSky.z > hotEndSky.x, hotEndSky.toString());
    }

    /**
     * A throwing provider is not caught (coloured-light providers are): the exception leaves the
     * client tick, and the profile already in place stays until the provider recovers.
     */
    @Test
    void aThrowingProviderLeavesTheTickAndKeepsTheLastProfile() {
        ClientLevel level = AtmosphereTest.level(DimensionType.OVERWORLD, AtmosphereTest.OCEAN);
        boolean[] failing = {false};
        AtmosphereRegistry.register((context, profile) -> {
            if (context.level() == level && failing[0]) {
                throw new IllegalStateException("provider bug");
            }
            return null;
        });
        AtmosphereProfile before = AtmosphereTest.joinAndTick(level);
        failing[0] = true;
        assertThrows(IllegalStateException.class, mc::tick);
        assertSame(before, AtmosphereEngine.current());
        failing[0] = false;
        mc.tick();
        assertNotSame(before, AtmosphereEngine.current());
    }

    private AtmosphereProfile profile(DimensionType type, Holder<Biome> biome) {
        return AtmosphereTest.joinAndTick(AtmosphereTest.level(type, biome));
    }
}
