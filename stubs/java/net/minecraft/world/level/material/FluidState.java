// Stand-in for Minecraft 26.2's FluidState, not the game's code: written from SymeDor's calls.
package net.minecraft.world.level.material;

/** The fluid in a block: none, water or lava (all treated as sources). */
public enum FluidState {
    EMPTY,
    WATER,
    LAVA;

    public boolean isEmpty() {
        return this == EMPTY;
    }
}
