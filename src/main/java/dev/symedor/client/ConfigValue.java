/*
 * Holds one setting in memory with its default, plus the functions that convert it to and from its
 * stored text. read and write are the only places those functions are used.
 */
package dev.symedor.client;

import java.util.function.Function;

public final class ConfigValue<T> {
    private final String key;
    private final T defaultValue;
    private final Function<String, T> parser;
    private final Function<T, String> formatter;
    private T value;

    ConfigValue(String key, T defaultValue, Function<String, T> parser, Function<T, String> formatter) {
        this.key = key;
        this.defaultValue = defaultValue;
        this.parser = parser;
        this.formatter = formatter;
        this.value = defaultValue;
    }

    public T get() {
        return value;
    }

    public void set(T value) {
        this.value = value;
    }

    public T defaultValue() {
        return defaultValue;
    }

    public void reset() {
        value = defaultValue;
    }

    String key() {
        return key;
    }

    /**
     * Input is trimmed before parsing. Null or unparseable text silently restores the default; for
     * example, "abc" for a number setting resets it.
     */
    void read(String raw) {
        if (raw == null) {
            value = defaultValue;
            return;
        }
        try {
            value = parser.apply(raw.trim());
        } catch (RuntimeException ignored) {
            value = defaultValue;
        }
    }

    String write() {
        return formatter.apply(value);
    }
}
