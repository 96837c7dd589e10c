// Stand-in for Fabric Loader's FabricLoader, not its real code: written from SymeDor's calls so
// the mod can run outside the game. The host chooses the config folder and the loaded mods.
package net.fabricmc.loader.api;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.lang.reflect.InvocationTargetException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.fabricmc.loader.impl.ModJson;

public final class FabricLoader {
    /** System property naming the config folder when the host sets none. */
    public static final String CONFIG_DIR_PROPERTY = "fabric.configDir";

    private static final FabricLoader INSTANCE = new FabricLoader();

    private final List<ModJson> mods = ModJson.discover();
    private final Set<String> loadedMods = new LinkedHashSet<>(List.of("minecraft", "fabricloader", "fabric-api"));
    /** One instance per entrypoint class, shared across keys. */
    private final Map<String, Object> entrypointInstances = new HashMap<>();
    private Path configDir;

    private FabricLoader() {
        for (ModJson mod : this.mods) {
            this.loadedMods.add(mod.id());
        }
    }

    public static FabricLoader getInstance() {
        return INSTANCE;
    }

    /** The folder set by the host, else the fabric.configDir property; created on first use. */
    public Path getConfigDir() {
        Path dir = this.configDir;
        if (dir == null) {
            String property = System.getProperty(CONFIG_DIR_PROPERTY);
            if (property == null || property.isBlank()) {
                throw new IllegalStateException("No config folder: set -D" + CONFIG_DIR_PROPERTY
                        + " or FabricLoader.setConfigDir");
            }
            dir = Path.of(property);
        }
        try {
            Files.createDirectories(dir);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return dir;
    }

    public boolean isModLoaded(String id) {
        return this.loadedMods.contains(id);
    }

    /** Instances of the classes every fabric.mod.json lists under this entrypoint key. */
    public <T> List<T> getEntrypoints(String key, Class<T> type) {
        List<T> result = new ArrayList<>();
        for (ModJson mod : this.mods) {
            for (String className : mod.entrypoints(key)) {
                Object instance = this.entrypointInstances.get(className);
                if (instance == null) {
                    instance = instantiate(className);
                    this.entrypointInstances.put(className, instance);
                }
                result.add(type.cast(instance));
            }
        }
        return result;
    }

    private static Object instantiate(String className) {
        try {
            return Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (InvocationTargetException e) {
            throw new RuntimeException("Entrypoint " + className + " failed to construct", e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Cannot create entrypoint " + className, e);
        }
    }

    /** Host side: chooses the config folder (null falls back to the system property). */
    public void setConfigDir(Path configDir) {
        this.configDir = configDir;
    }

    /** Host side: marks a mod id as present or absent. */
    public void setModLoaded(String id, boolean loaded) {
        if (loaded) {
            this.loadedMods.add(id);
        } else {
            this.loadedMods.remove(id);
        }
    }
}
