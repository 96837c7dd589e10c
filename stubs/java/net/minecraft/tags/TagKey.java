// Stand-in for Minecraft 26.2's TagKey, not the game's code: written from SymeDor's calls.
package net.minecraft.tags;

import net.minecraft.resources.Identifier;

/** A named tag of values of type T, e.g. new TagKey<Block>(Identifier.parse("mymod:glowy")). */
public record TagKey<T>(Identifier location) {
    public static <T> TagKey<T> create(String id) {
        return new TagKey<>(Identifier.parse(id));
    }
}
