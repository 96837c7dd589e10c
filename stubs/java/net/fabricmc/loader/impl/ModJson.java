// Stand-in for part of Fabric Loader's mod discovery, not its real code: reads the fabric.mod.json
// files on the classpath, written from what SymeDor's fabric.mod.json declares.
package net.fabricmc.loader.impl;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/** One fabric.mod.json: the mod id, its mixin configs and its entrypoints by key. */
public final class ModJson {
    public static final String FILE = "fabric.mod.json";

    private final JsonObject json;

    private ModJson(JsonObject json) {
        this.json = json;
    }

    /** Every fabric.mod.json visible to the system class loader, in classpath order. */
    public static List<ModJson> discover() {
        List<ModJson> mods = new ArrayList<>();
        try {
            Enumeration<URL> urls = ClassLoader.getSystemClassLoader().getResources(FILE);
            for (URL url : Collections.list(urls)) {
                try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                    mods.add(new ModJson(JsonParser.parseReader(reader).getAsJsonObject()));
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot read " + FILE, e);
        }
        if (mods.isEmpty()) {
            throw new IllegalStateException("No " + FILE + " on the classpath");
        }
        return mods;
    }

    public String id() {
        return this.json.get("id").getAsString();
    }

    /** The "mixins" array: plain config names or objects with a "config" field. */
    public List<String> mixinConfigs() {
        List<String> configs = new ArrayList<>();
        if (this.json.has("mixins")) {
            for (JsonElement entry : this.json.getAsJsonArray("mixins")) {
                configs.add(entry.isJsonObject()
                        ? entry.getAsJsonObject().get("config").getAsString()
                        : entry.getAsString());
            }
        }
        return configs;
    }

    /** Class names of one entrypoint key: plain strings or objects with a "value" field. */
    public List<String> entrypoints(String key) {
        List<String> classes = new ArrayList<>();
        JsonObject entrypoints = this.json.getAsJsonObject("entrypoints");
        if (entrypoints != null && entrypoints.has(key)) {
            for (JsonElement entry : entrypoints.getAsJsonArray(key)) {
                classes.add(entry.isJsonObject()
                        ? entry.getAsJsonObject().get("value").getAsString()
                        : entry.getAsString());
            }
        }
        return classes;
    }
}
