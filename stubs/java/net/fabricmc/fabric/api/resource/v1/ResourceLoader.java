// Stand-in for Fabric API's ResourceLoader, not its real code: written from SymeDor's calls so the
// mod can run outside the game.
package net.fabricmc.fabric.api.resource.v1;

import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;

/** Reload listeners of one pack type, kept by id in registration order. */
public final class ResourceLoader {
    private static final Map<PackType, ResourceLoader> LOADERS = new EnumMap<>(PackType.class);

    private final Map<Identifier, ResourceManagerReloadListener> listeners = new LinkedHashMap<>();

    private ResourceLoader() {
    }

    public static ResourceLoader get(PackType type) {
        return LOADERS.computeIfAbsent(type, ignored -> new ResourceLoader());
    }

    public void registerReloadListener(Identifier id, ResourceManagerReloadListener listener) {
        if (this.listeners.putIfAbsent(id, listener) != null) {
            throw new IllegalStateException("Reload listener already registered: " + id);
        }
    }

    /** Host side: runs every registered listener against the given resource manager. */
    public void reload(ResourceManager resourceManager) {
        for (ResourceManagerReloadListener listener : this.listeners.values()) {
            listener.onResourceManagerReload(resourceManager);
        }
    }
}
