/*
 * Keeps a list of typed settings backed by a Java properties file in the Fabric config directory.
 * The typed factory methods register each value with a parser and formatter. `load` reads the
 * file, lets each value parse its own key, then writes the file back. `save` writes every current
 * value, and `reset` only restores in-memory defaults.
 */
package dev.symedor.client;

import dev.symedor.SymeDor;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.function.Function;

import net.fabricmc.loader.api.FabricLoader;

final class SimpleConfigFile {
    private final Path path;
    private final List<ConfigValue<?>> values = new ArrayList<>();

    SimpleConfigFile(String filename) {
        this.path = FabricLoader.getInstance().getConfigDir().resolve(filename);
    }

    ConfigValue<Boolean> bool(String key, boolean defaultValue) {
        return add(key, defaultValue, Boolean::parseBoolean, Object::toString);
    }

    ConfigValue<Integer> integer(String key, int defaultValue, int min, int max) {
        // The parsed number is clamped, not rejected. With min 0 and max 10, "15" becomes 10 and
        // "-3" becomes 0.
        return add(key, defaultValue, raw -> Math.max(min, Math.min(max, Integer.parseInt(raw))), Object::toString);
    }

    ConfigValue<Double> decimal(String key, double defaultValue, double min, double max) {
        return add(key, defaultValue, raw -> Math.max(min, Math.min(max, Double.parseDouble(raw))), Object::toString);
    }

    ConfigValue<List<String>> stringList(String key, List<String> defaultValue) {
        return add(key, List.copyOf(defaultValue),
                raw -> raw.isBlank() ? List.of() : Arrays.stream(raw.split(";")).map(String::trim)
                        .filter(s -> !s.isEmpty()).toList(),
                list -> String.join(";", list));
    }

    /**
     * Registration order is the order in which values are read and written.
     */
    private <T> ConfigValue<T> add(String key, T defaultValue, Function<String, T> parser,
                                   Function<T, String> formatter) {
        ConfigValue<T> result = new ConfigValue<>(key, defaultValue, parser, formatter);
        values.add(result);
        return result;
    }

    void load() {
        Properties properties = new Properties();
        // A missing file is not an error: every value reads a null property, and the following
        // save creates the file.
        if (Files.isRegularFile(path)) {
            try (InputStream input = Files.newInputStream(path)) {
                properties.load(input);
            } catch (IOException exception) {
                // An unreadable file is left as it is rather than overwritten with defaults.
                SymeDor.LOGGER.warn("Could not read config {}", path, exception);
                return;
            }
        }
        values.forEach(value -> value.read(properties.getProperty(value.key())));
        // Writing back after reading fills in keys that were missing and rewrites clamped values
        // in their stored form.
        save();
    }

    void save() {
        Properties properties = new Properties();
        values.forEach(value -> properties.setProperty(value.key(), value.write()));
        try {
            // The config directory may not exist yet. Write failures are logged only, so a caller
            // cannot tell whether the save succeeded.
            Files.createDirectories(path.getParent());
            try (OutputStream output = Files.newOutputStream(path)) {
                properties.store(output, "SymeDor client configuration");
            }
        } catch (IOException exception) {
            SymeDor.LOGGER.warn("Could not save config {}", path, exception);
        }
    }

    /**
     * Does not write to disk; call `save` afterwards to keep the defaults.
     */
    void reset() {
        values.forEach(ConfigValue::reset);
    }
}
