// Stand-in for Minecraft 26.2's ResourceManager, not the game's code: written from SymeDor's calls.
package net.minecraft.server.packs.resources;

import java.io.UncheckedIOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Optional;

import net.minecraft.resources.Identifier;

/**
 * Finds client assets: ns:path is looked up first as <assetsDir>/ns/path in the host's folder
 * (system property "minecraft.assetsDir" or setAssetsDir), then as assets/ns/path on the
 * classpath.
 */
public class ResourceManager {
    private Path assetsDir;

    public ResourceManager() {
        String configured = System.getProperty("minecraft.assetsDir");
        this.assetsDir = configured == null || configured.isBlank() ? null : Path.of(configured);
    }

    /** The folder holding ns/path files, or null for the classpath only. */
    public void setAssetsDir(Path dir) {
        this.assetsDir = dir;
    }

    public Path getAssetsDir() {
        return assetsDir;
    }

    public Optional<Resource> getResource(Identifier id) {
        if (assetsDir != null) {
            Path file = assetsDir.resolve(id.getNamespace()).resolve(id.getPath());
            if (Files.isRegularFile(file)) {
                try {
                    return Optional.of(new Resource(file.toUri().toURL()));
                } catch (MalformedURLException exception) {
                    throw new UncheckedIOException(exception);
                }
            }
        }
        String name = "assets/" + id.getNamespace() + "/" + id.getPath();
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        URL url = loader != null ? loader.getResource(name) : null;
        if (url == null) url = ResourceManager.class.getClassLoader().getResource(name);
        return url == null ? Optional.empty() : Optional.of(new Resource(url));
    }
}
