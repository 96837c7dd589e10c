// Stand-in for Minecraft 26.2's BiomeTags, not the game's code: written from SymeDor's calls.
package net.minecraft.tags;

import net.minecraft.world.level.biome.Biome;

public final class BiomeTags {
    public static final TagKey<Biome> IS_OCEAN = TagKey.create("minecraft:is_ocean");
    public static final TagKey<Biome> IS_RIVER = TagKey.create("minecraft:is_river");
    public static final TagKey<Biome> IS_FOREST = TagKey.create("minecraft:is_forest");
    public static final TagKey<Biome> IS_TAIGA = TagKey.create("minecraft:is_taiga");
    public static final TagKey<Biome> IS_JUNGLE = TagKey.create("minecraft:is_jungle");
    public static final TagKey<Biome> IS_BADLANDS = TagKey.create("minecraft:is_badlands");
    public static final TagKey<Biome> IS_SAVANNA = TagKey.create("minecraft:is_savanna");
    public static final TagKey<Biome> IS_MOUNTAIN = TagKey.create("minecraft:is_mountain");
    public static final TagKey<Biome> IS_HILL = TagKey.create("minecraft:is_hill");
    public static final TagKey<Biome> IS_NETHER = TagKey.create("minecraft:is_nether");
    public static final TagKey<Biome> IS_END = TagKey.create("minecraft:is_end");

    private BiomeTags() {
    }
}
