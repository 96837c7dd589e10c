// Stand-in for Minecraft's InputWithModifiers, not the game's code: written from SymeDor's calls.
// A key or mouse button input together with the modifier bits held with it.
package net.minecraft.client.input;

public interface InputWithModifiers {
}
