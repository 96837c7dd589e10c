/*
 * Registers one key mapping in its own category when the class loads, and each client tick opens
 * the config screen for every press that has been queued.
 */
package dev.symedor.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.resources.Identifier;

final class SymeDorKeyBindings {
    private static final KeyMapping.Category CATEGORY = KeyMapping.Category.register(
            Identifier.fromNamespaceAndPath("symedor", "settings"));
    private static final KeyMapping OPEN_CONFIG = KeyMappingHelper.registerKeyMapping(new KeyMapping(
            "key.symedor.open_config",
            InputConstants.Type.KEYSYM,
            85,
            CATEGORY));

    private SymeDorKeyBindings() {}

    static void register() {
        // Calling this loads the class, which registers the static key mapping.
    }

    /**
     * Drains every queued press, but opens a screen only when the config screen is not already
     * showing. The current screen is passed in as the parent.
     */
    static void tick(Minecraft minecraft) {
        while (OPEN_CONFIG.consumeClick()) {
            if (!(minecraft.gui.screen() instanceof SymeDorConfigScreen)) {
                minecraft.gui.setScreen(new SymeDorConfigScreen(minecraft.gui.screen()));
            }
        }
    }
}
