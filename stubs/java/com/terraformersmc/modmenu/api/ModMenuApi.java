// Stand-in for Mod Menu's ModMenuApi entrypoint, not its real code: written from SymeDor's calls.
package com.terraformersmc.modmenu.api;

public interface ModMenuApi {
    /** A mod without a config screen returns a factory that makes none. */
    default ConfigScreenFactory<?> getModConfigScreenFactory() {
        return parent -> null;
    }
}
