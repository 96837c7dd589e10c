// Stand-in for Minecraft 26.2's Holder, not the game's code: written from SymeDor's calls.
package net.minecraft.core;

import java.util.Set;

import net.minecraft.tags.TagKey;

/** A value together with the tags it is in. Build one with Holder.direct(value, tags...). */
public final class Holder<T> {
    private final T value;
    private final Set<TagKey<T>> tags;

    private Holder(T value, Set<TagKey<T>> tags) {
        this.value = value;
        this.tags = tags;
    }

    @SafeVarargs
    public static <T> Holder<T> direct(T value, TagKey<T>... tags) {
        return new Holder<>(value, Set.of(tags));
    }

    public T value() {
        return value;
    }

    public boolean is(TagKey<T> tag) {
        return tags.contains(tag);
    }
}
