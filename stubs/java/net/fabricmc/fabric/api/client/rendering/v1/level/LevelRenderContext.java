// Stand-in for Fabric API's LevelRenderContext, not its real code: written from SymeDor's calls so the mod
// can run outside the game.
package net.fabricmc.fabric.api.client.rendering.v1.level;

import net.minecraft.client.renderer.SubmitNodeCollector;

/** What level-render listeners see: the terrain context plus the collector for submits. */
public interface LevelRenderContext extends LevelTerrainRenderContext {
    SubmitNodeCollector submitNodeCollector();
}
