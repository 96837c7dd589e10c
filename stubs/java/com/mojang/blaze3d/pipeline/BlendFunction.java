// Stand-in for Minecraft 26.2's BlendFunction, not its real code: written from SymeDor's calls so the
// mod's renderers can run outside the game.
package com.mojang.blaze3d.pipeline;

/** Source and destination factors as plain names. */
public record BlendFunction(String source, String destination) {
    public static final BlendFunction TRANSLUCENT = new BlendFunction("SRC_ALPHA", "ONE_MINUS_SRC_ALPHA");
}
