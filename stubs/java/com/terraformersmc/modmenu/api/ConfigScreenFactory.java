// Stand-in for Mod Menu's ConfigScreenFactory, not its real code: written from SymeDor's calls.
package com.terraformersmc.modmenu.api;

import net.minecraft.client.gui.screens.Screen;

@FunctionalInterface
public interface ConfigScreenFactory<S extends Screen> {
    S create(Screen parent);
}
