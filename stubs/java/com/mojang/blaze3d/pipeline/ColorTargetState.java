// Stand-in for Minecraft 26.2's ColorTargetState, not its real code: written from SymeDor's calls so the
// mod's renderers can run outside the game.
package com.mojang.blaze3d.pipeline;

public record ColorTargetState(BlendFunction blendFunction) {
}
