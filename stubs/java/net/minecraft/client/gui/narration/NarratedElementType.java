// Stand-in for Minecraft's NarratedElementType, not the game's code: written from SymeDor's calls.
package net.minecraft.client.gui.narration;

public enum NarratedElementType {
    TITLE
}
