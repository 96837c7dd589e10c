// Stand-in for Minecraft 26.2's Rarity, not the game's code: written from SymeDor's calls.
package net.minecraft.world.item;

public enum Rarity {
    COMMON,
    UNCOMMON,
    RARE,
    EPIC
}
