/*
 * Sets an ocean overworld to late evening, joins a player and draws two frames, one with the
 * atmosphere config off and one with it on, then compares their level render states. From the
 * vanilla values and the current AtmosphereProfile it recomputes the expected sky, cloud, sunset
 * and open-air fog colours and the fog distances at default strengths, allowing each colour
 * channel one step of 255. A second pair of frames, with water at the player's eyes, checks that
 * water fog is unchanged while the sky is still adjusted. The after-each hook restores the toggle
 * and disconnects.
 */
package dev.symedor.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import dev.symedor.api.AtmosphereProfile;

import net.fabricmc.loader.impl.FabricClientLauncher;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.state.level.LevelRenderState;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.material.FogType;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector4f;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Job 4: END_EXTRACTION leaves the adjusted sky, cloud, sunset and open-air fog in the frame's state. */
class RenderStateTest {
    /** AtmosphereEngine's sunset tint, 0xFF9568. */
    private static final Vec3 SUNSET = new Vec3(1.0, 0x95 / 255.0, 0x68 / 255.0);

    private final Minecraft mc = FabricClientLauncher.launch();

    @AfterEach
    void leave() {
        AtmosphereConfig.ENABLED.reset();
        mc.disconnect();
    }

    @Test
    void extractionAdjustsSkyCloudSunsetAndOpenAirFogButNotWaterFog() {
        ClientLevel level = AtmosphereTest.level(DimensionType.OVERWORLD, AtmosphereTest.OCEAN);
        // 800 ticks after sunset once ticked: the vanilla glow is faint, twilight is 1 - 800 / 1900.
        level.setDayTime(12_799L);
        LocalPlayer player = new LocalPlayer(level);
        player.setPos(8, 64, 8);
        mc.joinWorld(level, player);
        mc.tick();
        AtmosphereProfile profile = AtmosphereEngine.current();

        // Both frames use the same world state and partial tick, so any difference between them
        // comes from the atmosphere toggle.
        LevelRenderState vanilla = frame(false);
        LevelRenderState state = frame(true);
        assertEquals(FogType.NONE, state.cameraRenderState.fogType);

        // Default strengths: sky 0.96, cloud tint 0.58 darkened by 0.24 x night, fog 0.95 and density
        // 1.08; the sunset tint takes twilight x strength 0.72 x 0.48 and alpha at least twilight x 0.55.
        double twilight = 1.0 - 800.0 / 1900.0;
        // 6 800 of 24 000 ticks is 0.283 of a turn, and cos(2π x 0.283) ≈ -0.21, so night ≈ 0.60
        // and the cloud scale is 1 - 0.60 x 0.24 ≈ 0.86.
        double night = 0.5 - 0.5 * Math.cos(Math.PI * 2.0 * 6_800.0 / 24_000.0);
        assertRgb(lerp(rgb(vanilla.skyRenderState.skyColor), profile.skyColor(), 0.96), state.skyRenderState.skyColor);
        // The adjusted sky colour must have a zero top byte, unlike the sunset colour, whose alpha
        // is checked separately.
        assertEquals(0, state.skyRenderState.skyColor >>> 24);
        assertRgb(lerp(rgb(vanilla.cloudColor), profile.cloudColor(), 0.58).scale(1.0 - night * 0.24), state.cloudColor);
        // Only the cloud RGB is tinted; its alpha byte must match vanilla exactly.
        assertEquals(vanilla.cloudColor >>> 24, state.cloudColor >>> 24);
        int sunset = vanilla.skyRenderState.sunriseAndSunsetColor;
        // A nonzero vanilla sunset means the blend below starts from a real colour and not from
        // zero.
        assertNotEquals(0, sunset);
        // twilight ≈ 0.579, so the lerp amount is 0.579 x 0.72 x 0.48 ≈ 0.20 toward SUNSET.
        assertRgb(lerp(rgb(sunset), SUNSET, twilight * 0.72 * 0.48), state.skyRenderState.sunriseAndSunsetColor);
        // The alpha floor is 0.579 x 0.55 x 255 ≈ 81; a brighter vanilla alpha is kept.
        assertEquals(Math.max(sunset >>> 24, twilight * 0.55 * 255), state.skyRenderState.sunriseAndSunsetColor >>> 24, 1.0);

        Vector4f fog = state.cameraRenderState.fogData.color;
        Vec3 fogExpected = lerp(fogVec(vanilla), profile.fogColor(), 0.95);
        assertEquals(fogExpected.x, fog.x, 1e-5);
        assertEquals(fogExpected.y, fog.y, 1e-5);
        assertEquals(fogExpected.z, fog.z, 1e-5);
        // Fog alpha passes through untouched, checked exactly rather than with a tolerance.
        assertEquals(vanilla.cameraRenderState.fogData.color.w, fog.w);
        // Both distances take the profile's scale divided by the default density 1.08, and the
        // start is capped one unit below the new end, so it never reaches the end.
        float end = vanilla.cameraRenderState.fogData.environmentalEnd * profile.fogEndScale() / 1.08F;
        assertEquals(end, state.cameraRenderState.fogData.environmentalEnd, 1e-3);
        assertEquals(Math.min(end - 1.0F, vanilla.cameraRenderState.fogData.environmentalStart * profile.fogStartScale() / 1.08F),
                state.cameraRenderState.fogData.environmentalStart, 1e-3);

        // Eyes under water: water fog keeps its colour and distances; the sky is still adjusted.
        level.setBlock(BlockPos.containing(player.getEyePosition()), Blocks.WATER.defaultBlockState());
        vanilla = frame(false);
        state = frame(true);
        assertEquals(FogType.WATER, state.cameraRenderState.fogType);
        // Comparing toString output checks every printed fog field in one assertion.
        assertEquals(vanilla.cameraRenderState.fogData.toString(), state.cameraRenderState.fogData.toString());
        assertNotEquals(vanilla.skyRenderState.skyColor, state.skyRenderState.skyColor);
    }

    /**
     * Sets the toggle, clears the records and draws at partial tick 0, returning that frame's
     * state; the toggle stays set afterwards, which is why the after-each hook resets it.
     */
    private LevelRenderState frame(boolean atmosphere) {
        AtmosphereConfig.ENABLED.set(atmosphere);
        GameRenderer.clearRecords();
        mc.frame(0.0F);
        return GameRenderer.LEVEL_STATES.getLast();
    }

    /**
     * Unpacks 0xRRGGBB into 0..1 channels and drops alpha; e.g. 0xFF9568 gives (1.0, 0.584,
     * 0.408).
     */
    private static Vec3 rgb(int packed) {
        return new Vec3((packed >> 16 & 255) / 255.0, (packed >> 8 & 255) / 255.0, (packed & 255) / 255.0);
    }

    private static Vec3 fogVec(LevelRenderState state) {
        Vector4f color = state.cameraRenderState.fogData.color;
        return new Vec3(color.x, color.y, color.z);
    }

    private static Vec3 lerp(Vec3 from, Vec3 to, double amount) {
        // from + (to - from) x amount, so amount 0 keeps from and 1 gives to.
        return from.add(to.subtract(from).scale(amount));
    }

    /** Within one step of 255 per channel, for truncation and rounding. */
    private static void assertRgb(Vec3 expected, int actual) {
        String message = String.format("expected %s, got %08X", expected, actual);
        assertEquals(expected.x * 255, actual >> 16 & 255, 1.0, message);
        assertEquals(expected.y * 255, actual >> 8 & 255, 1.0, message);
        assertEquals(expected.z * 255, actual & 255, 1.0, message);
    }
}
