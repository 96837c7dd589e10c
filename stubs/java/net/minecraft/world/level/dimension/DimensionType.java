// Stand-in for Minecraft 26.2's DimensionType, not the game's code: written from SymeDor's calls.
package net.minecraft.world.level.dimension;

/**
 * A dimension's fixed traits: whether it has sky light, whether water evaporates in it and which
 * skybox it draws. Build others with the record constructor.
 */
public record DimensionType(boolean hasSkyLight, boolean waterEvaporates, Skybox skybox) {
    public static final DimensionType OVERWORLD = new DimensionType(true, false, Skybox.OVERWORLD);
    public static final DimensionType NETHER = new DimensionType(false, true, Skybox.NONE);

    public enum Skybox {
        NONE,
        OVERWORLD,
        END
    }
}
