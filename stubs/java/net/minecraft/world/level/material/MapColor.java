// Stand-in for Minecraft 26.2's MapColor, not the game's code: written from SymeDor's calls.
package net.minecraft.world.level.material;

/** A block's map colour as 0xRRGGBB in col; new MapColor(rgb) for any other colour. */
public final class MapColor {
    public static final MapColor NONE = new MapColor(0x000000);
    public static final MapColor STONE = new MapColor(0x707070);
    public static final MapColor DIRT = new MapColor(0x976D4D);
    public static final MapColor GRASS = new MapColor(0x7FB238);
    public static final MapColor PLANT = new MapColor(0x007C00);
    public static final MapColor WATER = new MapColor(0x4040FF);
    public static final MapColor SAND = new MapColor(0xF7E9A3);

    public final int col;

    public MapColor(int col) {
        this.col = col;
    }
}
