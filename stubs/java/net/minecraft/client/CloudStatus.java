// Stand-in for Minecraft 26.2's CloudStatus, not its real code: written from SymeDor's calls so the
// mod's renderers can run outside the game.
package net.minecraft.client;

public enum CloudStatus {
    FANCY
}
