// Stand-in for Fabric API's LevelExtractionContext, not its real code: written from SymeDor's calls so the mod
// can run outside the game.
package net.fabricmc.fabric.api.client.rendering.v1.level;

import net.minecraft.client.renderer.state.level.LevelRenderState;

/** What extraction listeners see: the level render state being filled. */
public interface LevelExtractionContext {
    LevelRenderState levelState();
}
