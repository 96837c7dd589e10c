// Stand-in for Minecraft 26.2's ClientLevel, not the game's code: written from SymeDor's calls.
package net.minecraft.client.multiplayer;

import java.util.Collections;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.dimension.DimensionType;

/**
 * The client's world. Build it with new ClientLevel(DimensionType.OVERWORLD), then setBlock,
 * loadChunk, setDefaultBiome / setBiome, addEntity, setDayTime, setGameTime, setRainLevel and
 * setThunderLevel (see Level); tick() advances it.
 */
public class ClientLevel extends Level {
    public ClientLevel(DimensionType dimensionType) {
        super(dimensionType);
    }

    /** The entities in the level, in the order they were added. */
    public Iterable<Entity> entitiesForRendering() {
        return Collections.unmodifiableList(entities);
    }
}
