// Stand-in for Fabric Loader's ClientModInitializer, not its real code: written from SymeDor's
// calls so the mod can run outside the game.
package net.fabricmc.api;

/** A "client" entrypoint of fabric.mod.json; the loader calls it once at startup. */
@FunctionalInterface
public interface ClientModInitializer {
    void onInitializeClient();
}
