/*
 * Checks that launching the client writes each of the three properties files with exactly the keys
 * declared by the public static ConfigValue fields of its config class. It then gives the client
 * file a bad pair of values, runs RimLightConfig.load, and reads back both the values and the
 * rewritten file. The original file text is saved first and restored in finally, with a reload, so
 * other tests see the values from the launch.
 */
package dev.symedor.client;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.impl.FabricClientLauncher;

import org.junit.jupiter.api.Test;

/** Job 1: the mod's start from fabric.mod.json writes its three config files. */
class StartTest {
    private static final Map<String, Class<?>> FILES = Map.of(
            "symedor-client.properties", RimLightConfig.class,
            "symedor-atmosphere.properties", AtmosphereConfig.class,
            "symedor-cartoon.properties", CartoonEffectsConfig.class);

    @Test
    void startWritesEveryKeyAndFileValuesComeBackClampedOrDefault() throws Exception {
        Path dir = FabricLoader.getInstance().getConfigDir();
        // When this class launches first, the files must come from this start, not an older run.
        if (FabricClientLauncher.client() == null) {
            for (String name : FILES.keySet()) {
                Files.deleteIfExists(dir.resolve(name));
            }
        }
        FabricClientLauncher.launch();

        for (Map.Entry<String, Class<?>> file : FILES.entrySet()) {
            Set<String> keys = new HashSet<>();
            for (Field field : file.getValue().getFields()) {
                // getFields lists public fields only, and get(null) reads a static field, giving
                // the ConfigValue whose key the file must hold.
                if (Modifier.isStatic(field.getModifiers()) && field.getType() == ConfigValue.class) {
                    keys.add(((ConfigValue<?>) field.get(null)).key());
                }
            }
            // Comparing whole key sets fails on a missing key and on an extra one; the file name
            // labels the failure.
            assertEquals(keys, read(dir.resolve(file.getKey())).stringPropertyNames(), file.getKey());
        }

        // The same load the start runs: out of range is clamped, unparsable falls back.
        Path client = dir.resolve("symedor-client.properties");
        String saved = Files.readString(client);
        try {
            // Thickness 40 lies above its range and strength is not a number; no other key is
            // written.
            Files.writeString(client, "rim_light.thickness=40\nrim_light.strength=bright\n");
            RimLightConfig.load();
            assertEquals(12.0, RimLightConfig.THICKNESS.get());
            assertEquals(0.65, RimLightConfig.STRENGTH.get());
            // Loading rewrites the file: the clamped 12.0 replaces 40, and
            // colored_lighting.maxLights, absent from the text above, comes back at its default of
            // 16.
            Properties written = read(client);
            assertEquals("12.0", written.getProperty("rim_light.thickness"));
            assertEquals("16", written.getProperty("colored_lighting.maxLights"));
        } finally {
            Files.writeString(client, saved);
            RimLightConfig.load();
        }
    }

    private static Properties read(Path path) throws Exception {
        Properties properties = new Properties();
        try (InputStream input = Files.newInputStream(path)) {
            properties.load(input);
        }
        return properties;
    }
}
