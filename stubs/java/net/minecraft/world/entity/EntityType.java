// Stand-in for Minecraft 26.2's EntityType, not the game's code: written from SymeDor's calls.
package net.minecraft.world.entity;

import net.minecraft.resources.Identifier;

/** An entity kind with its box size; eyes sit at 90% of the height. */
public record EntityType(Identifier id, float width, float height) {
    public static final EntityType PLAYER = of("minecraft:player", 0.6F, 1.8F);
    public static final EntityType ZOMBIE = of("minecraft:zombie", 0.6F, 1.95F);
    public static final EntityType ITEM = of("minecraft:item", 0.25F, 0.25F);
    public static final EntityType ARROW = of("minecraft:arrow", 0.5F, 0.5F);

    public static EntityType of(String id, float width, float height) {
        return new EntityType(Identifier.parse(id), width, height);
    }

    public float eyeHeight() {
        return height * 0.9F;
    }
}
