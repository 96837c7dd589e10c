// Stand-in for Minecraft's KeyEvent, not the game's code: written from SymeDor's calls.
// key is a key code as in InputConstants.
package net.minecraft.client.input;

public record KeyEvent(int key, int scancode, int modifiers) implements InputWithModifiers {
}
