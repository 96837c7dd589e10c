// Stand-in for Minecraft 26.2's LivingEntity, not the game's code: written from SymeDor's calls.
package net.minecraft.world.entity;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** A mob or player: hurt flash timer and the two held items. */
public class LivingEntity extends Entity {
    /** Ticks left of the hurt flash; set it (e.g. to 10) when the entity is hit. */
    public int hurtTime;
    private ItemStack mainHandItem = ItemStack.EMPTY;
    private ItemStack offhandItem = ItemStack.EMPTY;

    public LivingEntity(EntityType type, Level level) {
        super(type, level);
    }

    public ItemStack getMainHandItem() {
        return mainHandItem;
    }

    public ItemStack getOffhandItem() {
        return offhandItem;
    }

    public void setMainHandItem(ItemStack stack) {
        this.mainHandItem = stack;
    }

    public void setOffhandItem(ItemStack stack) {
        this.offhandItem = stack;
    }

    @Override
    public void tick() {
        super.tick();
        if (hurtTime > 0) hurtTime--;
    }
}
