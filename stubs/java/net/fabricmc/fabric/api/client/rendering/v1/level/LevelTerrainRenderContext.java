// Stand-in for Fabric API's LevelTerrainRenderContext, not its real code: written from SymeDor's calls so the mod
// can run outside the game.
package net.fabricmc.fabric.api.client.rendering.v1.level;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.state.level.LevelRenderState;

/** What terrain-stage listeners see. */
public interface LevelTerrainRenderContext {
    LevelRenderState levelState();

    PoseStack poseStack();
}
