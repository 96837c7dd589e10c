// Stand-in for Minecraft 26.2's ItemEntityRenderState, not the game's code: written from SymeDor's calls.
package net.minecraft.client.renderer.entity.state;

import net.minecraft.world.entity.item.ItemEntity;

/** The frame's copy of a dropped item; extract(entity) fills it. */
public class ItemEntityRenderState {
    public final ItemStackRenderState item = new ItemStackRenderState();

    public void extract(ItemEntity entity) {
        item.update(entity.getItem());
    }
}
