// Stand-in for Minecraft 26.2's ItemStackRenderState, not the game's code: written from SymeDor's calls.
package net.minecraft.client.renderer.entity.state;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.Material;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;

/** What an item stack draws this frame; filled by update(stack). */
public class ItemStackRenderState {
    private final List<Material> particleMaterials = new ArrayList<>();

    /** Takes the stack's sprite (Item.spriteId); an empty stack draws nothing. */
    public void update(ItemStack stack) {
        particleMaterials.clear();
        if (!stack.isEmpty()) {
            particleMaterials.add(new Material(new TextureAtlasSprite(stack.getItem().spriteId())));
        }
    }

    /** One of the drawn sprites, chosen by the random; null when nothing is drawn. */
    public Material pickParticleMaterial(RandomSource random) {
        if (particleMaterials.isEmpty()) return null;
        return particleMaterials.get(random.nextInt(particleMaterials.size()));
    }
}
