// Stand-in for Minecraft's LanguageManager, not the game's code: written from SymeDor's calls.
// Holds the selected language and the table loaded from every assets/<ns>/lang/<code>.json on the
// classpath (en_us first, the selected language over it).
package net.minecraft.client.resources.language;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.JarURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

public class LanguageManager {
    public static final String DEFAULT_LANGUAGE = "en_us";

    private String selected = DEFAULT_LANGUAGE;
    private Map<String, String> table;

    public String getSelected() {
        return this.selected;
    }

    /** Selects a language code such as "ru_ru"; the table is reloaded on the next lookup. */
    public void setSelected(String code) {
        this.selected = code;
        this.table = null;
    }

    /** The loaded value for the key, or the key itself. */
    public String translate(String key) {
        if (this.table == null) {
            Map<String, String> loaded = new HashMap<>();
            loadInto(DEFAULT_LANGUAGE, loaded);
            if (this.selected != null && !DEFAULT_LANGUAGE.equals(this.selected)) {
                loadInto(this.selected, loaded);
            }
            this.table = loaded;
        }
        return this.table.getOrDefault(key, key);
    }

    private static void loadInto(String code, Map<String, String> table) {
        String file = code + ".json";
        try {
            Enumeration<URL> roots = LanguageManager.class.getClassLoader().getResources("assets");
            while (roots.hasMoreElements()) {
                URL root = roots.nextElement();
                if ("file".equals(root.getProtocol())) {
                    try (Stream<Path> namespaces = Files.list(Path.of(root.toURI()))) {
                        for (Path namespace : namespaces.sorted().toList()) {
                            Path lang = namespace.resolve("lang").resolve(file);
                            if (Files.isRegularFile(lang)) {
                                try (InputStream input = Files.newInputStream(lang)) {
                                    read(input, table);
                                }
                            }
                        }
                    }
                } else if ("jar".equals(root.getProtocol())) {
                    URLConnection connection = root.openConnection();
                    connection.setUseCaches(false);
                    try (JarFile jar = ((JarURLConnection) connection).getJarFile()) {
                        Enumeration<JarEntry> entries = jar.entries();
                        while (entries.hasMoreElements()) {
                            JarEntry entry = entries.nextElement();
                            if (entry.getName().matches("assets/[^/]+/lang/" + java.util.regex.Pattern.quote(file))) {
                                try (InputStream input = jar.getInputStream(entry)) {
                                    read(input, table);
                                }
                            }
                        }
                    }
                }
            }
        } catch (IOException | java.net.URISyntaxException exception) {
            // An unreadable root leaves the keys it would have added unresolved.
        }
    }

    private static void read(InputStream input, Map<String, String> table) {
        try (Reader reader = new InputStreamReader(input, StandardCharsets.UTF_8)) {
            JsonObject root = JsonParser.parseReader(reader).getAsJsonObject();
            for (Map.Entry<String, JsonElement> entry : root.entrySet()) {
                if (entry.getValue().isJsonPrimitive() && entry.getValue().getAsJsonPrimitive().isString()) {
                    table.put(entry.getKey(), entry.getValue().getAsString());
                }
            }
        } catch (IOException | RuntimeException exception) {
            // A malformed file is skipped.
        }
    }
}
