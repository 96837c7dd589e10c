// Stand-in for Minecraft 26.2's BlockStateModelPart, not the game's code: written from SymeDor's calls.
package net.minecraft.client.renderer.block.dispatch;

import java.util.List;
import java.util.Map;

import net.minecraft.client.resources.model.geometry.BakedQuad;
import net.minecraft.core.Direction;

/** A model piece: its quads per culling face, and the unculled ones under null. */
public final class BlockStateModelPart {
    private final Map<Direction, List<BakedQuad>> faceQuads;
    private final List<BakedQuad> unculledQuads;

    public BlockStateModelPart(Map<Direction, List<BakedQuad>> faceQuads, List<BakedQuad> unculledQuads) {
        this.faceQuads = Map.copyOf(faceQuads);
        this.unculledQuads = List.copyOf(unculledQuads);
    }

    public List<BakedQuad> getQuads(Direction direction) {
        return direction == null ? unculledQuads : faceQuads.getOrDefault(direction, List.of());
    }
}
