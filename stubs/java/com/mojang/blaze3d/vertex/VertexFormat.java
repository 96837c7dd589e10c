// Stand-in for Minecraft 26.2's VertexFormat, not its real code: written from SymeDor's calls so the
// mod's renderers can run outside the game.
package com.mojang.blaze3d.vertex;

import java.util.List;

/** The named attributes each vertex carries, in order. */
public record VertexFormat(String name, List<String> elements) {
    public boolean contains(String element) {
        return this.elements.contains(element);
    }
}
