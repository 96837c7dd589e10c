// Stand-in for Minecraft 26.2's BuiltInRegistries, not the game's code: written from SymeDor's calls.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.Block;

/** Every Block registers itself here when constructed. */
public final class BuiltInRegistries {
    public static final Registry<Block> BLOCK = new Registry<>(Identifier.withDefaultNamespace("air"));

    private BuiltInRegistries() {
    }
}
