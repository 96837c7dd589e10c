/*
 * Writes the two properties files into the loader's config directory, calls load() on each config
 * and checks the values that result. Out-of-range numbers end at bounded values (-7.5 becomes
 * -1.0), and unparsable, fractional-for-integer or blank values give the defaults. Keys absent
 * from the file return to their defaults even if changed in memory, and list values are split on
 * ';' with blank entries dropped. Each test launches the client to get the config directory, and
 * restore() resets and saves both configs afterwards.
 */
package dev.symedor.client;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.impl.FabricClientLauncher;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The rules every config file is read by, through the load() the mod's start runs. */
class ConfigRulesTest {
    private Path dir;

    @BeforeEach
    void launch() {
        FabricClientLauncher.launch();
        dir = FabricLoader.getInstance().getConfigDir();
    }

    @AfterEach
    void restore() {
        // Resetting alone would leave the test's files on disk; saving afterwards overwrites them
        // with the reset values.
        RimLightConfig.reset();
        CartoonEffectsConfig.reset();
        RimLightConfig.save();
        CartoonEffectsConfig.save();
    }

    @Test
    void numbersAreClampedAndBadOrMissingValuesFallBackToDefaults() throws Exception {
        // A value changed in memory is not kept when its key is missing from the file.
        CartoonEffectsConfig.RAINBOW_GLINT.set(false);
        CartoonEffectsConfig.SHADOW_LIFT.set(0.2);
        // The spaces around 1.5 are trimmed, 12.5 is not accepted as an integer, 'abc' and the
        // empty distance are bad, and RAINBOW_GLINT and SHADOW_LIFT have no key at all.
        Files.writeString(dir.resolve("symedor-cartoon.properties"), String.join("\n",
                "ui.activeProfile=9",
                "cartoon.posterization.levels=-4",
                "cartoon.color.temperature=-7.5",
                "cartoon.color.saturation=  1.5  ",
                "world.oreOutline.maxCount=12.5",
                "world.oreOutline.opacity=abc",
                "world.oreOutline.distance=",
                "cartoon.enabled=false"));
        CartoonEffectsConfig.load();
        assertEquals(3, CartoonEffectsConfig.ACTIVE_PROFILE.get());
        assertEquals(3, CartoonEffectsConfig.POSTERIZATION_LEVELS.get());
        assertEquals(-1.0, CartoonEffectsConfig.COLOR_TEMPERATURE.get());
        assertEquals(1.5, CartoonEffectsConfig.GLOBAL_SATURATION.get());
        // 192, 0.92 and 14 are the fallbacks for the fractional count, the unparsable opacity and
        // the empty distance.
        assertEquals(192, CartoonEffectsConfig.ORE_OUTLINE_MAX_COUNT.get());
        assertEquals(0.92, CartoonEffectsConfig.ORE_OUTLINE_OPACITY.get());
        assertEquals(14, CartoonEffectsConfig.ORE_OUTLINE_DISTANCE.get());
        assertEquals(false, CartoonEffectsConfig.ENABLED.get());
        assertEquals(true, CartoonEffectsConfig.RAINBOW_GLINT.get());
        assertEquals(0.025, CartoonEffectsConfig.SHADOW_LIFT.get());
    }

    @Test
    void listsSplitOnSemicolonsAndABlankValueIsEmpty() throws Exception {
        Path file = dir.resolve("symedor-client.properties");
        // The leading space, the empty ' ; ' entry and the trailing ';' are all dropped, which
        // leaves two trimmed entries.
        Files.writeString(file, "colored_lighting.overrides= minecraft:torch=FF8800 ; ;mymod:lamp=off;\n");
        RimLightConfig.load();
        assertEquals(List.of("minecraft:torch=FF8800", "mymod:lamp=off"), RimLightConfig.COLORED_LIGHT_OVERRIDES.get());
        // The saved list is joined with ';' and reads back the same.
        RimLightConfig.load();
        assertEquals(List.of("minecraft:torch=FF8800", "mymod:lamp=off"), RimLightConfig.COLORED_LIGHT_OVERRIDES.get());

        // A value made only of spaces gives an empty list, not a list with one blank entry.
        Files.writeString(file, "colored_lighting.overrides=   \n");
        RimLightConfig.load();
        assertEquals(List.of(), RimLightConfig.COLORED_LIGHT_OVERRIDES.get());
    }
}
