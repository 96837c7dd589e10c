// Stand-in for Minecraft 26.2's ItemStack, not the game's code: written from SymeDor's calls.
package net.minecraft.world.item;

/** A count of one item; empty when the item is air or the count is not positive. */
public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack(Items.AIR, 0);

    private final Item item;
    private int count;

    public ItemStack(Item item) {
        this(item, 1);
    }

    public ItemStack(Item item, int count) {
        this.item = item;
        this.count = count;
    }

    public boolean isEmpty() {
        return item == Items.AIR || count <= 0;
    }

    public Item getItem() {
        return isEmpty() ? Items.AIR : item;
    }

    public int getCount() {
        return isEmpty() ? 0 : count;
    }

    public Rarity getRarity() {
        return getItem().getRarity();
    }

    @Override
    public String toString() {
        return getCount() + " " + getItem();
    }
}
