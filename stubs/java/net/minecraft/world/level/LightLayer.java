// Stand-in for Minecraft 26.2's LightLayer, not the game's code: written from SymeDor's calls.
package net.minecraft.world.level;

public enum LightLayer {
    SKY,
    BLOCK
}
