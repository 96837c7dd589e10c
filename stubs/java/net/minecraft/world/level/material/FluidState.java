// Stand-in for Minecraft 26.2's FluidState, not the game's code: written from SymeDor's calls.
package net.minecraft.world.level.material;

/** The fluid in a block: none or water (treated as a source). */
public enum FluidState {
    EMPTY,
    WATER;

    public boolean isEmpty() {
        return this == EMPTY;
    }
}
