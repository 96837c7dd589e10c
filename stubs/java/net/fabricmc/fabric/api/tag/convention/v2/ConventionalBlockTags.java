// Stand-in for Fabric API's ConventionalBlockTags, not its real code: written from SymeDor's calls.
package net.fabricmc.fabric.api.tag.convention.v2;

import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;

/** Shared "c:" block tags. */
public final class ConventionalBlockTags {
    public static final TagKey<Block> ORES = TagKey.create("c:ores");
    public static final TagKey<Block> FLOWERS = TagKey.create("c:flowers");
    public static final TagKey<Block> BUDS = TagKey.create("c:buds");
    public static final TagKey<Block> CLUSTERS = TagKey.create("c:clusters");

    private ConventionalBlockTags() {
    }
}
