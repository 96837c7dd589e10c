// Stand-in for Minecraft 26.2's block state model set, not the game's code: written from SymeDor's calls.
package net.minecraft.client.resources.model;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.renderer.block.dispatch.BlockStateModel;
import net.minecraft.client.renderer.block.dispatch.BlockStateModelPart;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.geometry.BakedQuad;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Models built from the blocks themselves: every quad draws the block's sprite (Block.spriteId)
 * with tint index 0 when the block has a tint. Full cubes get one quad per face; other shapes get
 * two crossed unculled quads; air gets none.
 */
public final class BlockStateModelSet {
    private final Map<BlockState, BlockStateModel> models = new IdentityHashMap<>();

    public synchronized BlockStateModel get(BlockState state) {
        return models.computeIfAbsent(state, BlockStateModelSet::bake);
    }

    private static BlockStateModel bake(BlockState state) {
        Block block = state.getBlock();
        TextureAtlasSprite sprite = new TextureAtlasSprite(block.spriteId());
        Material particle = new Material(sprite);
        if (state.isAir()) return new BlockStateModel(List.of(), particle);
        BakedQuad.MaterialInfo material = new BakedQuad.MaterialInfo(
                sprite, block.properties().tint() == Block.Tint.NONE ? -1 : 0, true);
        Map<Direction, List<BakedQuad>> faces = new EnumMap<>(Direction.class);
        List<BakedQuad> unculled = new ArrayList<>();
        if (block.properties().shape().isFullBlock()) {
            for (Direction direction : Direction.values()) {
                faces.put(direction, List.of(new BakedQuad(material)));
            }
        } else {
            unculled.add(new BakedQuad(material));
            unculled.add(new BakedQuad(material));
        }
        return new BlockStateModel(List.of(new BlockStateModelPart(faces, unculled)), particle);
    }
}
