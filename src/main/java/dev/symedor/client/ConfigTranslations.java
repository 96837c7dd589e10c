/*
 * Looks up config-screen text in bundled JSON language tables, which are loaded once when the
 * class initializes. Only English and Russian are bundled. A missing key falls back to English,
 * and after that to a translatable component that the game resolves itself.
 */
package dev.symedor.client;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import dev.symedor.SymeDor;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

final class ConfigTranslations {
    private static final Map<String, String> ENGLISH = load("en_us");
    private static final Map<String, String> RUSSIAN = load("ru_ru");

    private ConfigTranslations() {}

    static Component text(String suffix) {
        String key = "symedor.config." + suffix;
        String language = selectedLanguage();
        // Any other language gets a null table and skips the English fallback, going straight to
        // the translatable component.
        Map<String, String> table = switch (language) {
            case "ru_ru" -> RUSSIAN;
            case "en_us" -> ENGLISH;
            default -> null;
        };
        if (table != null) {
            String value = table.get(key);
            if (value == null) {
                value = ENGLISH.get(key);
            }
            if (value != null) {
                return Component.literal(value);
            }
        }
        return Component.translatable(key);
    }

    /**
     * Falls back to "en_us" when the client or its language manager is not available yet, or when
     * no language is selected. The chosen code is lowercased to match the case labels.
     */
    private static String selectedLanguage() {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft != null && minecraft.getLanguageManager() != null) {
            String selected = minecraft.getLanguageManager().getSelected();
            if (selected != null && !selected.isBlank()) {
                return selected.toLowerCase(Locale.ROOT);
            }
        }
        return "en_us";
    }

    /**
     * Keeps only string values. A missing file or any read or parse error gives an empty map, so
     * lookups fall through instead of failing.
     */
    private static Map<String, String> load(String language) {
        String path = "/assets/symedor/lang/" + language + ".json";
        try (InputStream input = ConfigTranslations.class.getResourceAsStream(path)) {
            if (input == null) {
                SymeDor.LOGGER.warn("Missing bundled configuration language {}", path);
                return Map.of();
            }
            try (InputStreamReader reader = new InputStreamReader(input, StandardCharsets.UTF_8)) {
                JsonObject root = JsonParser.parseReader(reader).getAsJsonObject();
                Map<String, String> result = new HashMap<>();
                for (Map.Entry<String, JsonElement> entry : root.entrySet()) {
                    if (entry.getValue().isJsonPrimitive()
                            && entry.getValue().getAsJsonPrimitive().isString()) {
                        result.put(entry.getKey(), entry.getValue().getAsString());
                    }
                }
                return Map.copyOf(result);
            }
        } catch (IOException | RuntimeException exception) {
            SymeDor.LOGGER.warn("Could not load bundled configuration language {}", path, exception);
            return Map.of();
        }
    }
}
