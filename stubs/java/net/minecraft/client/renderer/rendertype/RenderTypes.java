// Stand-in for Minecraft 26.2's RenderTypes, not its real code: written from SymeDor's calls so the
// mod's renderers can run outside the game.
package net.minecraft.client.renderer.rendertype;

import net.minecraft.client.renderer.RenderPipelines;

public final class RenderTypes {
    public static final RenderType LINES_TRANSLUCENT = RenderType.create("lines_translucent",
            RenderSetup.builder(RenderPipelines.LINES_TRANSLUCENT).createRenderSetup());

    private RenderTypes() {
    }
}
