// Stand-in for Minecraft 26.2's FogType, not the game's code: written from SymeDor's calls.
package net.minecraft.world.level.material;

/** What the camera is inside, which picks the fog; NONE is open air. */
public enum FogType {
    WATER,
    NONE
}
