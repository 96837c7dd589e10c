// Stand-in for Minecraft 26.2's RenderType, not its real code: written from SymeDor's calls so the
// mod's renderers can run outside the game.
package net.minecraft.client.renderer.rendertype;

import com.mojang.blaze3d.vertex.VertexFormat;

/** A named way to draw submitted geometry. */
public final class RenderType {
    private final String name;
    private final RenderSetup setup;

    private RenderType(String name, RenderSetup setup) {
        this.name = name;
        this.setup = setup;
    }

    public static RenderType create(String name, RenderSetup setup) {
        return new RenderType(name, setup);
    }

    public String name() {
        return this.name;
    }

    public VertexFormat format() {
        return this.setup.pipeline().getVertexFormat();
    }

    @Override
    public String toString() {
        return this.name;
    }
}
