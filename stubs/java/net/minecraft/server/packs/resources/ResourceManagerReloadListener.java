// Stand-in for Minecraft 26.2's ResourceManagerReloadListener, not the game's code: written from SymeDor's calls.
package net.minecraft.server.packs.resources;

/** Called after resources reload, with the manager that now serves them. */
@FunctionalInterface
public interface ResourceManagerReloadListener {
    void onResourceManagerReload(ResourceManager resourceManager);
}
