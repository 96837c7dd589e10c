package dev.symedor.client;

import net.fabricmc.loader.api.FabricLoader;
import net.irisshaders.iris.api.v0.IrisApi;

/**
 * Lets the mod's effects step aside while an Iris shader pack draws the scene.
 */
final class ShaderPackCompatibility {
    private ShaderPackCompatibility() {
    }

    /**
     * Iris is optional, so its API is touched only after the loader reports it loaded.
     */
    static boolean isShaderPackActive() {
        return FabricLoader.getInstance().isModLoaded("iris") && IrisApi.getInstance().isShaderPackInUse();
    }
}
