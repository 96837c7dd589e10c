// Stand-in for Fabric Loader's client start-up, not its real code: starts the host client and the
// mods of fabric.mod.json as the loader would, written for SymeDor's tests and example.
package net.fabricmc.loader.impl;

import java.nio.file.Path;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;

/**
 * One client per JVM, as in the game: the first launch creates the Minecraft, loads every mixin
 * target (a mixin that cannot apply ends the launch with its error), runs every "client"
 * entrypoint and the start-up resource reload. Later calls return the same client.
 */
public final class FabricClientLauncher {
    private static Minecraft client;

    private FabricClientLauncher() {
    }

    /** Launches with the config folder from -Dfabric.configDir. */
    public static Minecraft launch() {
        return launch(null);
    }

    /** Launches with the given config folder (null: the fabric.configDir property). */
    public static synchronized Minecraft launch(Path configDir) {
        if (client != null) {
            return client;
        }
        if (!MixinAgent.isActive()) {
            throw new IllegalStateException("The mixin agent is not loaded: run the JVM with "
                    + "-javaagent:target/<artifact>-agent.jar");
        }
        FabricLoader loader = FabricLoader.getInstance();
        if (configDir != null) {
            loader.setConfigDir(configDir);
        }
        Minecraft minecraft = new Minecraft();
        // Every mixin target is loaded (and so mixed) before any mod code runs.
        MixinAgent.loadTargets();
        for (ClientModInitializer initializer : loader.getEntrypoints("client", ClientModInitializer.class)) {
            initializer.onInitializeClient();
        }
        minecraft.reloadResources();
        client = minecraft;
        return minecraft;
    }

    /** The launched client, or null before {@link #launch()}. */
    public static Minecraft client() {
        return client;
    }
}
