// Stand-in for Minecraft 26.2's Items, not the game's code: written from SymeDor's calls.
package net.minecraft.world.item;

public final class Items {
    public static final Item AIR = new Item(Item.Properties.of("minecraft:air"));

    private Items() {
    }
}
