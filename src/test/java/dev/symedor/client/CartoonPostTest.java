package dev.symedor.client;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.systems.CommandEncoder;
import com.mojang.blaze3d.systems.RenderPass;

import java.util.Arrays;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.GameRenderer;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Job 9: the cartoon post pass, reached through the frame mixin, and its uniforms. The order test
 * is also issue 6's check that GameRendererFrameMixin is applied: without it neither the cartoon
 * pass nor the first-person rim pass is recorded.
 */
class CartoonPostTest {
    private static final String CARTOON = "SymeDor cartoon post";

    @BeforeEach
    void join() {
        BloomTest.joinTorchWorld();
    }

    @AfterEach
    void restore() {
        CartoonEffectsConfig.POSTERIZATION.reset();
        CartoonEffectsConfig.POSTERIZATION_LEVELS.reset();
        CartoonEffectsConfig.ENABLED.reset();
        AtmosphereConfig.ENABLED.reset();
        Minecraft.getInstance().disconnect();
    }

    @Test
    void cartoonPassSitsBeforeTheHandAndFirstPersonRimAfterIt() {
        List<Object> recorded = frame();
        int composite = indexOf(recorded, "SymeDor bloom composite");
        int cartoon = indexOf(recorded, CARTOON);
        int firstPerson = indexOf(recorded, "SymeDor rim: first person hand and item");
        int hand = GameRenderer.STAGE_COMMANDS.get(GameRenderer.STAGES.indexOf("hand"));
        assertTrue(composite >= 0 && composite < cartoon && cartoon < hand && hand <= firstPerson,
                "bloom " + composite + ", cartoon " + cartoon + ", hand at " + hand + ", first person " + firstPerson);
        assertEquals(1, CommandEncoder.renderPasses().stream().filter(pass -> pass.label().equals(CARTOON)).count());
    }

    @Test
    void cartoonUniformsFollowTheConfigSwitches() {
        CartoonEffectsConfig.POSTERIZATION.set(false);
        CartoonEffectsConfig.POSTERIZATION_LEVELS.set(5);
        float[] data = cartoonData(frame());
        assertEquals(5.0F, data[6], "posterization levels");
        // Switch vec4s: posterization, green saturation, sky outlines, water rims; leaf rims,
        // chromatic edges, night emissive, weather palette.
        assertArrayEquals(new float[] {0, 0.28F, 1, 1, 1, 1, 1, 1}, Arrays.copyOfRange(data, 8, 16));
        assertEquals(1.0F, data[27], "cartoon on");

        // With cartoon off the atmosphere post effects still draw the pass, every cartoon switch at 0.
        CartoonEffectsConfig.ENABLED.set(false);
        data = cartoonData(frame());
        assertArrayEquals(new float[8], Arrays.copyOfRange(data, 8, 16));
        assertEquals(0.0F, data[27], "cartoon off");

        AtmosphereConfig.ENABLED.set(false);
        assertEquals(-1, indexOf(frame(), CARTOON));
    }

    private static List<Object> frame() {
        GameRenderer.clearRecords();
        Minecraft.getInstance().frame(0.0F);
        return CommandEncoder.RECORDED;
    }

    private static float[] cartoonData(List<Object> recorded) {
        return ((RenderPass) recorded.get(indexOf(recorded, CARTOON))).uniforms().get("CartoonData");
    }

    private static int indexOf(List<Object> recorded, String label) {
        for (int index = 0; index < recorded.size(); index++) {
            if (recorded.get(index) instanceof RenderPass pass && pass.label().equals(label)) {
                return index;
            }
        }
        return -1;
    }
}
