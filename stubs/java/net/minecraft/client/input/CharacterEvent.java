// Stand-in for Minecraft's CharacterEvent, not the game's code: written from SymeDor's calls.
// One typed Unicode code point.
package net.minecraft.client.input;

public record CharacterEvent(int codepoint, int modifiers) {
}
