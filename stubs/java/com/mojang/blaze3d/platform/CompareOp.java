// Stand-in for Minecraft 26.2's CompareOp, not its real code: written from SymeDor's calls so the
// mod's renderers can run outside the game.
package com.mojang.blaze3d.platform;

public enum CompareOp {
    GREATER_THAN_OR_EQUAL
}
