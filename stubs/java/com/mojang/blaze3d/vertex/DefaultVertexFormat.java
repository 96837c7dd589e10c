// Stand-in for Minecraft 26.2's DefaultVertexFormat, not its real code: written from SymeDor's calls so the
// mod's renderers can run outside the game.
package com.mojang.blaze3d.vertex;

import java.util.List;

public final class DefaultVertexFormat {
    public static final VertexFormat POSITION_COLOR = new VertexFormat("POSITION_COLOR", List.of("Position", "Color"));
    public static final VertexFormat POSITION_COLOR_NORMAL_LINE_WIDTH = new VertexFormat("POSITION_COLOR_NORMAL_LINE_WIDTH",
            List.of("Position", "Color", "Normal", "LineWidth"));

    private DefaultVertexFormat() {
    }
}
