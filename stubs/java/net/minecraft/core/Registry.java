// Stand-in for Minecraft 26.2's Registry, not the game's code: written from SymeDor's calls.
package net.minecraft.core;

import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;

/**
 * Maps identifiers to values and back. Unknown values get the default key, like a registry with a
 * default entry (blocks default to minecraft:air).
 */
public final class Registry<T> {
    private final Identifier defaultKey;
    private final Map<Identifier, T> byId = new HashMap<>();
    private final Map<T, Identifier> byValue = new IdentityHashMap<>();

    public Registry(Identifier defaultKey) {
        this.defaultKey = defaultKey;
    }

    /** Registering an id again replaces the value it names. */
    public synchronized T register(Identifier id, T value) {
        T previous = byId.put(id, value);
        if (previous != null) byValue.remove(previous);
        byValue.put(value, id);
        return value;
    }

    public synchronized Identifier getKey(T value) {
        Identifier id = byValue.get(value);
        return id != null ? id : defaultKey;
    }
}
