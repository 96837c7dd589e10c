// Stand-in for Minecraft's NarrationElementOutput, not the game's code: written from SymeDor's
// calls. Receives what a widget would have the narrator say.
package net.minecraft.client.gui.narration;

import net.minecraft.network.chat.Component;

public interface NarrationElementOutput {
    void add(NarratedElementType type, Component text);
}
