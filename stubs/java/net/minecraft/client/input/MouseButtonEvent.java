// Stand-in for Minecraft's MouseButtonEvent, not the game's code: written from SymeDor's calls.
// Button 0 is left, 1 right, 2 middle; x and y are in gui coordinates.
package net.minecraft.client.input;

public record MouseButtonEvent(double x, double y, int button, int modifiers) implements InputWithModifiers {
}
