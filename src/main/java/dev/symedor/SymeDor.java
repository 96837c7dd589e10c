/*
 * Client entry point: loads the rim light, atmosphere and cartoon effects settings, then registers
 * ClientHooks and logs that setup finished.
 */
package dev.symedor;

import com.mojang.logging.LogUtils;

import dev.symedor.client.AtmosphereConfig;
import dev.symedor.client.CartoonEffectsConfig;
import dev.symedor.client.ClientHooks;
import dev.symedor.client.RimLightConfig;

import net.fabricmc.api.ClientModInitializer;

import org.slf4j.Logger;

public final class SymeDor implements ClientModInitializer {
    public static final String MOD_ID = "symedor";
    public static final Logger LOGGER = LogUtils.getLogger();

    @Override
    public void onInitializeClient() {
        // Settings load before ClientHooks.register, so any hook registered afterwards sees loaded
        // values.
        RimLightConfig.load();
        AtmosphereConfig.load();
        CartoonEffectsConfig.load();
        ClientHooks.register();
        LOGGER.info("SymeDor initialized for Fabric 26.2");
    }
}
