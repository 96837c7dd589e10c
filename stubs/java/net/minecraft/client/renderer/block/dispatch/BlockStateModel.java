// Stand-in for Minecraft 26.2's BlockStateModel, not the game's code: written from SymeDor's calls.
package net.minecraft.client.renderer.block.dispatch;

import java.util.List;

import net.minecraft.client.resources.model.Material;
import net.minecraft.util.RandomSource;

/** A block state's model: its parts (one variant here) and the particle sprite. */
public final class BlockStateModel {
    private final List<BlockStateModelPart> parts;
    private final Material particle;

    public BlockStateModel(List<BlockStateModelPart> parts, Material particle) {
        this.parts = List.copyOf(parts);
        this.particle = particle;
    }

    /** Adds the parts drawn for the variant the random picks (there is a single variant). */
    public void collectParts(RandomSource random, List<BlockStateModelPart> output) {
        output.addAll(parts);
    }

    public Material particleMaterial() {
        return particle;
    }
}
