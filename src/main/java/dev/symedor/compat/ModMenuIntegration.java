/*
 * Registers the mod's config screen with Mod Menu, passing the SymeDorConfigScreen constructor as
 * the factory.
 */
package dev.symedor.compat;

import com.terraformersmc.modmenu.api.ConfigScreenFactory;
import com.terraformersmc.modmenu.api.ModMenuApi;

import dev.symedor.client.SymeDorConfigScreen;

public final class ModMenuIntegration implements ModMenuApi {
    @Override
    public ConfigScreenFactory<?> getModConfigScreenFactory() {
        // Each call to the factory builds a new screen from the parent screen Mod Menu supplies.
        return SymeDorConfigScreen::new;
    }
}
